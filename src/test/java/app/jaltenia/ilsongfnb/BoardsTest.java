package app.jaltenia.ilsongfnb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;


/** What the board tests share: the rows of an expandable list as it shows them, and the writing dialog. */
public abstract class BoardsTest extends AppTest {

    /** The row at a flat position of the list (groups and the children of expanded groups). */
    protected static View row(ExpandableListView list, int flat) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** Taps the row at a flat position, as a finger would: a group expands, a child is picked. */
    protected void tap(ExpandableListView list, int flat) {
        list.performItemClick(row(list, flat), flat, list.getItemIdAtPosition(flat));
        settle();
    }

    /** Types the text into the dialog's edit box (id) and confirms it. */
    protected void confirm(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
