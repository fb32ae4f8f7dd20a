/*
 * Shows a progress dialog built on BaseDialogHelper that cannot be cancelled, inflating
 * dialog_progressbar and showing a title in its tv_show text view. The title is held in data and
 * survives recreation through the saved-state bundle under the key "title".
 */
package duia.duiaapp.login.core.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import duia.duiaapp.login.R;
import duia.duiaapp.login.core.helper.BaseDialogHelper;

public class ProgressDialog extends BaseDialogHelper {
    private String data;
    private TextView titleTv;

    public ProgressDialog() {
        // The style has to be set before the dialog is created, which is why it is set in the
        // constructor.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.lt_DuiaAlertDialogBackground);
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_progressbar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is restored only from saved state. On first creation savedInstanceState is null,
        // so the layout's own text stays.
        if (savedInstanceState != null) {
            data = savedInstanceState.getString("title");
        }
        // The lookup happens once the fragment's view exists, because getView() is null before
        // that.
        titleTv = (TextView) getView().findViewById(R.id.tv_show);

        // Neither the back button nor a touch outside dismisses it, so whoever shows it must
        // dismiss it.
        setCanceledBack(false);
        setCanceledOnTouchOutside(false);
        setGravity(Gravity.CENTER);
        setWidth(1.0f);
        setDimEnabled(false);
        if (!TextUtils.isEmpty(data)) {
            titleTv.setText(data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty or null titles are not saved, so a restored dialog then keeps the layout's text.
        if (!TextUtils.isEmpty(data)) {
            outState.putString("title", data);
        }
    }
}
