package duia.duiaapp.login.core.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/** A DialogFragment whose subclass gives its view (createView) and sets its window after creation. */
public abstract class BaseDialogHelper extends DialogFragment {

    public abstract View createView(Context context, LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(getContext(), inflater, container);
    }

    /** false: the back key does not close it. */
    public void setCanceledBack(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (getDialog() != null) getDialog().setCanceledOnTouchOutside(cancel);
    }

    public void setGravity(int gravity) {
        if (window() != null) window().setGravity(gravity);
    }

    /** Width as a share of the screen's, e.g. 1.0f for all of it. */
    public void setWidth(float share) {
        if (window() == null) return;
        WindowManager.LayoutParams params = window().getAttributes();
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * share);
        window().setAttributes(params);
    }

    public void setDimEnabled(boolean dim) {
        if (window() == null) return;
        if (dim) window().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else window().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private Window window() {
        return getDialog() == null ? null : getDialog().getWindow();
    }
}
