/*
 * Collects an account name, e-mail, password and three option checkboxes for a new member,
 * validates them, and passes them to RegisterCardSelectActivity together with the phone number
 * received from the previous step. NextStep runs its checks in a fixed order and stops at the
 * first failure with an error dialog: empty fields, then e-mail format, then password match, then
 * password content and length. Cancel and back both go through back(), which confirms before
 * returning to YouBikeMainActivity.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.net.URLEncoder;

import tw.com.garvalia.youbike.lib.EmailValidator;
import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.Strings;

public class RegisterMemberActivity extends InputDetailActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_member);
		customTitle(R.string.register);		
	}
	
	public void CancelRegister(View v){
		back();
	}
	
	public void NextStep(View v){
		HLLog.v();
		EditText account 	= (EditText) findViewById(R.id.user_name);
		EditText email 		= (EditText) findViewById(R.id.email);

		EditText passwd 	= (EditText) findViewById(R.id.passwd);
		EditText passwd_cfm = (EditText) findViewById(R.id.passwd_cfm);
		
		CheckBox check1 	= (CheckBox) findViewById(R.id.checkBox1);
		CheckBox check2 	= (CheckBox) findViewById(R.id.checkBox2);
		CheckBox check3 	= (CheckBox) findViewById(R.id.checkBox3);
		
		// The account name is not part of this check; only the password, its confirmation and the
		// e-mail must be non-empty.
		if(Strings.isNullEmpty(passwd.getText().toString()) || Strings.isNullEmpty(passwd_cfm.getText().toString()) || Strings.isNullEmpty(email.getText().toString())){

			alert.showAlertDialogActivity(this, R.string.error_title, R.string.fill_all_next, false);

		} else {
			
			// Email 驗證
			EmailValidator emailValidator = new EmailValidator();
			if(!emailValidator.validate(email.getText().toString())){
				alert.showAlertDialog(this, R.string.error_title, R.string.bad_email, false);
			}
		
			// Password 須為 8 ~ 12 個英數字
			else {
				
				String pw = passwd.getText().toString();
							
				// The confirmation must match exactly before content and length are tested, so a
				// mismatch is reported even when the password would also break those rules.
				if(pw.equals(passwd_cfm.getText().toString())){
					boolean flag = true;
					// flag ends false if any character is not a Unicode letter or digit; the loop
					// keeps scanning after the first miss, but the result is the same.
					for (int i = 0; i < pw.length(); i++) { 
						if (!Character.isLetterOrDigit(pw.charAt(i))) { 
							flag = false;
						}
					} 	
					// Both length tests read the same text, so the accepted range is 8 to 12
					// characters inclusive. For example, "abcd1234" (8) passes, while "abc1234"
					// (7) and "abc_12345" (underscore) fail.
					if(!flag || passwd.getText().toString().length() < 8 ||  pw.length() > 12 ){
						alert.showAlertDialogActivity(this, R.string.error_title, R.string.password_length, false);
					}else{
						
					try{
						Intent intent = new Intent(this, RegisterCardSelectActivity.class);
						intent.putExtra("phone", getIntent().getStringExtra("phone"));
						intent.putExtra("passwd", passwd.getText().toString());
						intent.putExtra("mail", email.getText().toString());
						
						// The account name is URL-encoded as UTF-8 for the cn extra, so "a b"
						// becomes "a+b", while saveExtra on the next line receives the raw text.
						intent.putExtra("cn", URLEncoder.encode(account.getText().toString(), "utf-8"));
						sm.saveExtra(email.getText().toString(), account.getText().toString());						
						
										
						// moption is a bit sum: box 1 adds 1, box 2 adds 2 and box 3 adds 4. Boxes
						// 1 and 3 checked give "5"; no boxes checked give "0".
						int total = 0;
						if(check1.isChecked()){
							total += 1;
						}
						if(check2.isChecked()){
							total += 2;
						}
						if(check3.isChecked()){
							total += 4;
						}
						intent.putExtra("moption", total + "");						
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
					}
				} else {
					alert.showAlertDialogActivity(this, R.string.error_title, R.string.passwords_dismatch, false);
				}
			}
		}
	}
	
    @Override
    public void onBackPressed() {
    	back();
    }	
    
	/**
	 * Same non-cancelable confirmation as the card screen. OK clears back to YouBikeMainActivity;
	 * Cancel only dismisses.
	 */
	public void back(){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(R.string.msg_title); //設定訊息視窗的標題
		MyAlertDialog.setMessage(R.string.unregister); //設定顯示的訊息

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				Intent intent = new Intent(getBaseContext(), YouBikeMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
				startActivity(intent);
			}
		};
		MyAlertDialog.setNegativeButton(R.string.cancel, null);
		MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}
}
