/*
 * Keeps one InputMethodManager behind a shared static holder and uses it to show or hide the soft
 * keyboard for an EditText. getInstance hands its Context to the holder, whose create method casts
 * whatever it receives back to Context.
 */
package miuix.view.inputmethod;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import miuix.core.util.SoftReferenceSingleton;

public class InputMethodHelper
{
    public static final SoftReferenceSingleton<InputMethodHelper> instance = new SoftReferenceSingleton<InputMethodHelper>() {
        @Override
        public InputMethodHelper create(Object context)
        {
            return new InputMethodHelper((Context) context);
        }
    };

    public static InputMethodHelper getInstance(Context context)
    {
        return instance.get(context);
    }

    public InputMethodManager inputMethodManager;

    private InputMethodHelper(Context context)
    {
        // The service is fetched through the application context, and the given Context itself is
        // never stored.
        inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public InputMethodManager getManager()
    {
        return inputMethodManager;
    }

    public void hideKeyBoard(EditText editText)
    {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyBoard(EditText editText)
    {
        // Focus is requested first because showSoftInput acts on the view that the input method is
        // currently serving.
        editText.requestFocus();
        inputMethodManager.viewClicked(editText);
        inputMethodManager.showSoftInput(editText, 0);
    }

}
