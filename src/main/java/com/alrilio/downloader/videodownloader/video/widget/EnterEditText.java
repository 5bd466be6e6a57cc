/*
 * An EditText that adjusts the editor options handed to the keyboard. It turns any action
 * containing the SEND bit into plain SEND. It also clears the no-enter-action flag, so the
 * keyboard shows its action key even when the field would otherwise get a plain Enter.
 */
package com.alrilio.downloader.videodownloader.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EnterEditText extends EditText
{
    public EnterEditText(Context context)
    {
        super(context);
    }

    public EnterEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EnterEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // The low 8 bits of `imeOptions` hold the action id. The rest are flags.
        int imeActions = outAttrs.imeOptions&0xff;
        // This bit test matches any action id that includes the SEND bit, so NEXT (5), DONE (6)
        // and PREVIOUS (7) all match as well as SEND (4).
        if( (imeActions & EditorInfo.IME_ACTION_SEND) != 0 ){
            // XOR with exactly the current action bits clears them, so NEXT (5) becomes 0 and then
            // SEND (4) on the next line.
            outAttrs.imeOptions ^= imeActions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_SEND;
        }
        if( (outAttrs.imeOptions&EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 ){
            outAttrs.imeOptions &= ~ EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }

}
