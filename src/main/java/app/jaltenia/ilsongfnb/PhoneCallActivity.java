package app.jaltenia.ilsongfnb;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * PhoneCallActivity 전화걸기 확인 화면
 * extra "phone" 의 번호로 전화를 걸지 묻고, 예를 누르면 전화 다이얼 화면(ACTION_DIAL)을 연다.
 * 화면 없이 대화상자만 띄우며, 어느 쪽을 고르든 이 화면은 닫힌다.
 * 번호가 없거나 비어 있으면 토스트를 띄우고 바로 닫는다.
 */
public class PhoneCallActivity extends MyBaseActivity {

	private String m_phoneNum;				// 전화 걸 번호
	private AlertDialog m_callDialog;		// 전화걸기 확인 대화상자

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		askPhoneCall(getIntent());
	}

	/**
	 * The callers start this screen with SINGLE_TOP, so a new number can arrive here while the
	 * screen is still open. The old question is closed and the new number is asked instead.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (m_callDialog != null && m_callDialog.isShowing()) {
			m_callDialog.dismiss();
		}
		askPhoneCall(intent);
	}

	@Override
	public void onDestroy() {
		if (m_callDialog != null && m_callDialog.isShowing()) {
			m_callDialog.dismiss();
		}
		super.onDestroy();
	}

	// 인텐트의 전화번호를 읽어 전화걸기 여부를 묻는다.
	private void askPhoneCall(Intent intent) {
		m_phoneNum = intent.getStringExtra("phone");
		if (m_phoneNum != null) {
			m_phoneNum = m_phoneNum.trim();
		}

		// 번호가 없으면 전화를 걸 수 없음
		if (m_phoneNum == null || m_phoneNum.length() == 0) {
			Toast.makeText(this, "전화번호가 없습니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(PhoneCallActivity.this);
		alert.setIcon(R.drawable.dlg_icon);
		alert.setTitle("전화걸기");
		alert.setMessage(m_phoneNum + " 로 전화를 거시겠습니까?");
		alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startPhoneDial();
				finish();
			}
		});
		alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		// 뒤로가기로 대화상자를 닫아도 빈 화면이 남지 않도록 함께 닫는다.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		m_callDialog = alert.show();
	}

	// 전화 다이얼 화면을 번호가 입력된 상태로 연다. 실제 통화는 사용자가 다이얼 화면에서 시작한다.
	private void startPhoneDial() {
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_phoneNum));
		try {
			startActivity(dialIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "전화를 걸 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
