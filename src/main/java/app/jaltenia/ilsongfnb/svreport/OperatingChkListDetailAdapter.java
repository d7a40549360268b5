/*
 * Shows each OperatingChkListDetailData entry as a numbered row with a Spinner for choosing a
 * score from 0 to 5, and writes the chosen score straight back into that entry. getView builds a
 * fresh spinner adapter over the shared score list, selects the entry's current score and tags the
 * spinner with its row position; onItemSelected reads the tag to know which entry to update.
 * Because entries are edited in place, the caller's list holds the user's scores.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;
import java.util.List;

public class OperatingChkListDetailAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {

    private ArrayList<OperatingChkListDetailData> arrData;

    private Context m_context;
    private LayoutInflater inflater;
    /**
     * The spinner's choices; a selected spinner index maps back to a score through this array, so
     * its order and values must match m_checkList.
     */
    final Integer[] m_checkValue = {0, 1, 2, 3, 4, 5};
    final List<Integer> m_checkList = new ArrayList<>();

    public OperatingChkListDetailAdapter(Context context, ArrayList<OperatingChkListDetailData> arrData) {

        super();

        m_context = context;
        this.arrData = arrData;

        inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Copies the scores into the list behind each row's ArrayAdapter, giving six options at
        // spinner indexes 0 through 5.
        for (int i = 0; i < m_checkValue.length; i++) {
            m_checkList.add(m_checkValue[i]);
        }
    }

    public int getCount() {
        return arrData.size();
    }

    public Object getItem(int position) {
        return arrData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if ( convertView == null) {
            convertView = inflater.inflate(R.layout.sv_operating_chklist_detail, parent, false);
        }
        TextView checkNo = (TextView) convertView.findViewById(R.id.check_no);
        TextView checkName = (TextView) convertView.findViewById(R.id.check_item);

        Spinner checkScore = (Spinner) convertView.findViewById(R.id.check_score);

        checkNo.setText(arrData.get(position).getNo() + ".");
        checkName.setText(arrData.get(position).getCheckName());
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(m_context, R.layout.spinner_layout, m_checkList);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        checkScore.setAdapter(adapter);
        checkScore.setOnItemSelectedListener(this);


        // Scores 0 through 5 select the matching spinner index, for example a stored 3 selects
        // index 3; any other value makes no selection call here.
        switch(arrData.get(position).getCheckScore()) {

            case 0:
                checkScore.setSelection(0);
                break;
            case 1:
                checkScore.setSelection(1);
                break;
            case 2:
                checkScore.setSelection(2);
                break;
            case 3:
                checkScore.setSelection(3);
                break;
            case 4:
                checkScore.setSelection(4);
                break;
            case 5:
                checkScore.setSelection(5);
                break;
        }


        // onItemSelected finds the entry through this tag, so it must be reset on each bind for
        // recycled rows.
        checkScore.setTag(position); // tag set 해줌.

        return convertView;
    }

    public void onItemSelected(AdapterView<?> parent,View v, int position, long id) {

        // parent is the spinner whose tag holds the row position, while position is the spinner
        // index, mapped to a score through m_checkValue; index 4 stores score 4.
        int pos = (int)parent.getTag();

        arrData.get(pos).setCheckScore(m_checkValue[position]);
    }

    /**
     * Nothing changes when the selection is cleared, so the entry keeps its last score.
     */
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
