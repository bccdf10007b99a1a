/*
 * Test helper that returns the first fragment of the support fragment manager that is an instance
 * of the given type, including a subclass, and fails the test with an AssertionError when there is
 * none.
 */
package net.zalsatia.imbus.application.testing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class Fragments {

    private Fragments() {
    }

    /** The activity's fragment of the given type. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
