package net.zalsatia.imbus.application.testing;

import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;

/**
 * Each Robolectric test has an application of its own, as if in a new process, but static state survives:
 * forgets the view model factory that holds the previous test's application.
 */
public final class NewProcess {

    private NewProcess() {
    }

    public static void forgetViewModelFactory() throws ReflectiveOperationException {
        // Reflection on a private static field by name: if the lifecycle library renames it, this
        // throws NoSuchFieldException.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }
}
