/*
 * Screen with four tappable panels that each open another activity: a visit history, a managed
 * list, an alarm list manager and a cost approval history. onCreate inflates sv_myinfo_main, sets
 * m_group to 1 and makes the activity the click listener for all four panels; onClick picks the
 * target by the panel's view id and passes m_group under the "group" key. onRestart and onDestroy
 * only call through to the base class.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.form.account.CostApprovalHistoryActivity;
import app.jaltenia.ilsongfnb.form.alarm.AlarmListManagerActivity;

// R E P O R T  //
public class S1_MyInfoActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Group number forwarded to every screen opened from here; it is set to 1 in onCreate and not
     * changed afterwards.
     */
    private int m_group;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_myinfo_main);

        m_group = 1;

        LinearLayout visitHistory = (LinearLayout) findViewById(R.id.s2_myinfo_sp_visit_history);
        LinearLayout spList = (LinearLayout) findViewById(R.id.s2_myinfo_splist);
        LinearLayout schedule = (LinearLayout) findViewById(R.id.s2_myinfo_schedule);
        LinearLayout costPayment = (LinearLayout) findViewById(R.id.s2_myinfo_payment);

        visitHistory.setOnClickListener(this);
        spList.setOnClickListener(this);
        schedule.setOnClickListener(this);
        costPayment.setOnClickListener(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void onClick(View v) {

        Intent intent;
        // A fresh bundle per click holding only the group; it is filled inside the matching case,
        // so a click from any other view starts nothing.
        Bundle bundle = new Bundle();

        switch (v.getId()) {

            case R.id.s2_myinfo_sp_visit_history:

                //　Operating Sp Visit History Activity

                intent = new Intent(this, S2_OperatingSpVisitHistoryActivity.class);
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivity(intent);

                break;

            case R.id.s2_myinfo_splist:

                intent = new Intent(this, S2_MyInfoManageSpListActivity.class);
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivity(intent);

                break;

            case R.id.s2_myinfo_schedule:

                // The schedule panel opens the alarm list manager from another package rather than
                // a screen of this one.
                intent = new Intent(this, AlarmListManagerActivity.class);
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivity(intent);

                break;

            case R.id.s2_myinfo_payment:

                intent = new Intent(this, CostApprovalHistoryActivity.class);
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
                startActivity(intent);

                break;

        }
    }
}
