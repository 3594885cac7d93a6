/*
 * Fragment that loads a theme resource id and date constraints in onCreate and stores them again
 * in onSaveInstanceState. Both methods use the same three bundle keys, so renaming a key on one
 * side breaks restoring on the other.
 */
package unnamed;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class DatePickerDialogFragment<S> extends BaseFragment {
    public DateConstraints calendarConstraints;
    public int themeResId;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        layoutInflater.cloneInContext(new ContextThemeWrapper(requireContext(), this.themeResId));
        throw null;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A fresh fragment has no saved state, so its arguments bundle is read with the same keys
        // instead.
        if (bundle == null) {
            bundle = this.arguments;
        }
        this.themeResId = bundle.getInt("THEME_RES_ID_KEY");
        if (bundle.getParcelable("DATE_SELECTOR_KEY") == null) {
            this.calendarConstraints = (DateConstraints) bundle.getParcelable("CALENDAR_CONSTRAINTS_KEY");
        } else {
            FailureHandler.noBranchMatched();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("THEME_RES_ID_KEY", this.themeResId);
        // The selector key is written as null, which is the value onCreate needs in order to take
        // the constraints branch on restore.
        bundle.putParcelable("DATE_SELECTOR_KEY", null);
        bundle.putParcelable("CALENDAR_CONSTRAINTS_KEY", this.calendarConstraints);
    }
}
