/*
 * Shows the Google Play services error dialog for a given error code inside a DialogFragment.
 * create stores the error and request codes in the fragment's arguments, and onCreateDialog reads
 * them back and asks GoogleApiAvailability to build the dialog, so the codes survive the fragment
 * being recreated by the system.
 */
package net.zalsatia.imbus.application.gms;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesErrorDialogFragment extends DialogFragment {
    private static final String ARG_KEY_ERROR_CODE = "errorCode";
    private static final String ARG_KEY_REQUEST_CODE = "requestCode";

    public static GooglePlayServicesErrorDialogFragment create(int errorCode, int requestCode) {
        GooglePlayServicesErrorDialogFragment fragment = new GooglePlayServicesErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_ERROR_CODE, errorCode);
        bundle.putInt(ARG_KEY_REQUEST_CODE, requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int errorCode = getArguments().getInt(ARG_KEY_ERROR_CODE);
        int requestCode = getArguments().getInt(ARG_KEY_REQUEST_CODE);
        // The request code is handed to the dialog so the activity can match the result of any
        // resolution screen the dialog starts.
        return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, requestCode);
    }
}
