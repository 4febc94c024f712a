/*
 * Base fragment with shared UI helpers: loader control, titles, toasts, snackbars, keyboard
 * hiding, fragment navigation, clipboard copies and number formatting. In onCreate it takes the
 * host activity as the loader controller if it implements IShowLoader, and shows the loader at
 * once. It also prepares the number formatter. The loader methods forward to that activity and
 * formatNumber uses that formatter, so both depend on onCreate having run.
 */
package de.sollario.robot.classes;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import de.sollario.robot.R;
import de.sollario.robot.interfaces.IShowLoader;

import java.text.NumberFormat;
import java.util.Objects;

public class RobotFragment extends Fragment implements IShowLoader {
    /**
     * Host activity as loader controller. It stays null when the activity doesn't implement
     * IShowLoader, and then the three loader methods would throw.
     */
    private IShowLoader _iShowLoader;
    private NumberFormat _numberFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getActivity() && getActivity() instanceof IShowLoader) {
            _iShowLoader = (IShowLoader) getActivity();
            _iShowLoader.showLoader(true, true);
        }
        // Uses the default locale with 1 to 2 fraction digits. For example, 3 gives "3.0" and
        // 2.456 gives "2.46" in an English locale, or "2,46" in German.
        _numberFormat = NumberFormat.getNumberInstance();
        _numberFormat.setMaximumFractionDigits(2);
        _numberFormat.setMinimumFractionDigits(1);
    }

    /**
     * Converts the specified dimension in dp to a value in pixels.
     *
     * @param dp dimension in dp.
     * @return pixels.
     */
    protected float dipToPixels(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void showLoader(boolean show) {
        _iShowLoader.showLoader(show);
    }

    @Override
    public void showLoader(boolean show, boolean immediately) {
        _iShowLoader.showLoader(show, immediately);
    }

    @Override
    public boolean isLoaderShown() {
        return _iShowLoader.isLoaderShown();
    }

    /**
     * Both title overloads do nothing while the fragment is detached from an activity.
     */
    public void setTitle(String title) {
        if (null != getActivity()) {
            getActivity().setTitle(title);
        }
    }

    public void setTitle(int stringId) {
        if (null != getActivity()) {
            getActivity().setTitle(getString(stringId));
        }
    }

    /**
     * Skipped when detached, so it is safe to call from late callbacks.
     */
    public void toast(String text) {
        if (null != getActivity()) {
            Toast.show(getActivity(), text);
        }
    }

    public void toast(int textId) {
        toast(getString(textId));
    }

    /**
     * Needs the fragment's root view. If onCreateView has not produced one, or it has been
     * destroyed, nothing is shown.
     */
    private void snackbar(String text) {
        View view = getView();
        if (view != null)
            Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    public void snackbar(int textId) {
        snackbar(getString(textId));
    }

    public void toastError() {
        if (getActivity() != null) {
            Toast.showDefaultError(getActivity());
        }
    }

    /**
     * Hides the keyboard for whichever view has focus in the activity. Nothing happens when
     * detached or when no view has focus.
     */
    private void hideSoftKeyboard() {
        Activity activity = getActivity();
        if (null != activity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focusedView = activity.getCurrentFocus();
            if (null != focusedView && null != imm) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Walks the whole view tree, replacing any touch listener on non-EditText views. EditText is
     * skipped so tapping a field keeps the keyboard. Returning false lets the touch continue to
     * normal handling, which clicks a clickable view once, so only other views are clicked here.
     */
    public void hideKeyboardOnTap(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    if (event.getAction() == MotionEvent.ACTION_UP && !view.isClickable()) {
                        view.performClick();
                    }
                    return false;
                }
            });
        }
        // Recurses through all children. Only views present at call time get the listener, so call
        // it after the layout is complete.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardOnTap(innerView);
            }
        }
    }

    /**
     * When a fragment whose tag is the class name is found, that instance replaces the passed one.
     * Arguments set on the passed fragment are then not used. The back stack entry is named by
     * class. Throws when detached.
     */
    private void segue(Fragment fragment) {
        // Fragment already exists?
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        Fragment fragmentFromBackstack = fragmentManager
                .findFragmentByTag(fragment.getClass().getName());
        if (null != fragmentFromBackstack) {
            fragment = fragmentFromBackstack;
        }
        Objects.requireNonNull(getFragmentManager()).beginTransaction()
                .replace(R.id.frame_layout_content, fragment)
                .addToBackStack(fragment.getClass().getName()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    public void segue(Fragment fragment, Bundle bundle) {
        // The arguments are set before segue's lookup, so a fragment found in the back stack does
        // not receive this bundle.
        fragment.setArguments(bundle);
        segue(fragment);
    }

    /**
     * Copies without any confirmation toast.
     */
    public void CopyToClipboard(String text) {
        CopyToClipboard(text, null);
    }

    private void CopyToClipboard(String text, String message) {
        // Throws when detached. The clip is labelled with the app's package name.
        ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getActivity().getPackageName(), text);
        Objects.requireNonNull(clipboard).setPrimaryClip(clip);
        // A toast is shown only when a message was given.
        if (null != message) {
            toast(message);
        }
    }

    public void CopyToClipboard(String text, int messageId) {
        CopyToClipboard(text, getString(messageId));
    }

    /**
     * Depends on the formatter created in onCreate.
     */
    public String formatNumber(double number) {
        return _numberFormat.format(number);
    }
}
