/*
 * A sign-up screen that needs a phone number, a password and an SMS verification code. Tapping
 * get-code sends a VerifyCodeRequest through AirPurifierService.onEvent, and the reply comes back
 * to onEventMessage as type 10001, where success stores the returned tid in verifyToken. Tapping
 * create sends a CreateAccountRequest only once verifyToken is set, so the code must be requested
 * first. Its reply arrives as type 10002, and on success the account is saved in AccountStore and
 * the screen closes. Types 1001 and 1002 open and close a progress dialog around each request.
 */
package com.galbemex.view.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galbemex.R;
import com.galbemex.data.core.AccountStore;
import com.velberia.airpurifier.activity.AirpurifierBaseActivity;
import com.velberia.airpurifier.network.request.account.CreateAccountRequest;
import com.velberia.airpurifier.network.request.account.VerifyCodeRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.event.EventMessage;
import com.xxx.framework.ui.toast.ToastUtil;

/**
 * 创建账号
 * 
 */
public class CreateAccountActivity extends AirpurifierBaseActivity implements
		View.OnClickListener {

	/**
	 * Three separate views lead back: this frame, the imageViewReturn view and the system finish
	 * path, and onClick treats both return views the same way.
	 */
	private View createAccountButton = null;

	private View returnFrame = null;

	private EditText userNameInput = null;

	private EditText passwordInput = null;

	private EditText verifyCodeInput = null;

	private Button verifyCodeButton = null;

	/**
	 * Stays null until a get-code reply with code 1 arrives, and the create branch refuses to send
	 * while it is null or empty.
	 */
	private String verifyToken = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 完成调用父类的方法
		super.onCreate(savedInstanceState);

		// 设置布局
		setContentView(R.layout.layout_create_account);

		// 设置创建
		createAccountButton = findViewById(R.id.buttonCreateAccount);
		createAccountButton.setOnClickListener(this);

		// 设置返回
		returnFrame = findViewById(R.id.FrameLayoutReturn);
		returnFrame.setOnClickListener(this);

		// 用户输入框
		userNameInput = (EditText) findViewById(R.id.editTextUserName);

		// 密码输入框
		passwordInput = (EditText) findViewById(R.id.editTextPassword);

		// 验证码输入框
		verifyCodeInput = (EditText) findViewById(R.id.editTextVerifyCode);

		// 返回键
		View v = findViewById(R.id.imageViewReturn);
		v.setOnClickListener(this);

		// 获取验证码
		verifyCodeButton = (Button) findViewById(R.id.buttonGetVerifyCode);
		verifyCodeButton.setOnClickListener(this);

		// 是否外部传入用户名？
		Intent intent = getIntent();
		if (intent != null) {
			String userName = intent.getStringExtra("user_name");
			// An empty "user_name" extra is ignored the same as a missing one, so the field keeps
			// whatever the layout gives it.
			if (userName != null && userName.length() > 0) {
				userNameInput.setText(userName);
			}
		}
	}

	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/*
		 * 获取验证码
		 */
		case R.id.buttonGetVerifyCode: {

			// 从输入框获取信息
			String userName = userNameInput.getText().toString();

			// 如果用户名为空，则提示不能为空
			if (userName.length() == 0) {
				// The number is only checked for being non-empty, and its format is not checked
				// before it is sent.
				ToastUtil.makeText(CreateAccountActivity.this, "请输入手机号码。",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// 获取验证码
			AirPurifierService.onEvent(new VerifyCodeRequest(CreateAccountActivity.this, userName));
			break;
		}

		/*
		 * 返回
		 */
		case R.id.imageViewReturn:
		case R.id.FrameLayoutReturn: {
			// 清空输入框
			userNameInput.setText("");
			// Only the name and password fields are cleared. The code field and verifyToken are
			// left as they are, because the activity is finishing anyway.
			passwordInput.setText("");
			// 关闭Activity
			finish();
			break;
		}

		/*
		 * 创建账号
		 */
		case R.id.buttonCreateAccount: {

			// 获取用户名
			String userName = userNameInput.getText().toString();

			// 获取输入密码文字
			String password = passwordInput.getText().toString();

			// 获取验证码
			String verifyCode = verifyCodeInput.getText().toString();

			// 如果用户名为空，则提示不能为空
			if (userName.length() == 0) {
				// This is the first of four checks, in the order name, password, token and typed
				// code. The first one that fails shows its toast and breaks, so at most one
				// message appears and no request is sent.
				ToastUtil.makeText(CreateAccountActivity.this, "用户名不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// 如果密码为空，则提示不能为空
			if (password.length() == 0) {
				ToastUtil.makeText(CreateAccountActivity.this, "密码不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			// 是否没有获取到验证tid
			if (verifyToken == null || verifyToken.length() == 0) {
				ToastUtil.makeText(CreateAccountActivity.this, "请先获取验证码",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// 是否没有输入验证码？
			if (verifyCode.length() == 0) {
				ToastUtil.makeText(CreateAccountActivity.this, "请输入收到的验证码",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// 发送创建账号请求
			AirPurifierService.onEvent(new CreateAccountRequest(CreateAccountActivity.this, 
					userName, // 用户名
					password, // 密码
					verifyToken, // 获取验证码返回的tid
					"YOUR_APP_ID",
					verifyCode// 用户输入的验证码
			));

			// The outcome is not known here. It arrives later as event type 10002 in
			// onEventMessage.
			break;
		}

		default: {
			break;
		}
		}
	}

	@Override
	public final void onEventMessage(EventMessage eventMessage) {
		// The base class sees every event before this switch does.
		super.onEventMessage(eventMessage);

		switch (eventMessage.type) {
		// 请求开始
		case 1001: {

			// 是否获取验证码？
			if (eventMessage.sender.equals(VerifyCodeRequest.class.getName())) {
				// Senders are matched by the request's full class name, so only these two request
				// types change the dialog text.
				showDialog("提示", "正在获取验证码，请稍等...");
			}

			// 是否创建账号？
			if (eventMessage.sender.equals(CreateAccountRequest.class.getName())) {
				showDialog("提示", "正在创建帐号，请稍等...");
			}
			break;
		}

		// 请求结束
		case 1002: {
			// This runs for the end of any request, including ones whose start did not open a
			// dialog here.
			dismissLoading();
			break;
		}

		// 创建账号
		case 10002: {

			// 取数据
			Bundle bd = eventMessage.data;
			// A missing key reads as 0, so a reply without ec or rc counts as a failure and shows
			// [ec=0,rc=0].
			int ec = bd.getInt("ec", 0);
			int rc = bd.getInt("rc", 0);

			// 是否创建成功？
			if (ec == 1 && rc == 1) {

				// 通行证
				String passPort = bd.getString("pp");

				// 存用户名密码和passPort
				AccountStore accountStore = AccountStore.getInstance();
				// The name and password are read from the input fields when the reply arrives, not
				// taken from the values that were sent.
				accountStore.putString("accountName", userNameInput.getText().toString());
				// The password is stored only in the form returned by AccountStore.encodePassword.
				accountStore.putString("accountPassword", AccountStore
						.encodePassword(passwordInput.getText().toString()));
				accountStore.putString("accountPassport", passPort);

				// 关闭当前窗口
				finish();
			} else {

				// 提示创建失败
				ToastUtil.makeText(	this, 
						"创建帐号失败：" + 
									String.format("[ec=%d,rc=%d]", ec, rc), 
						Toast.LENGTH_LONG).show();
			}

			break;
		}
		
		// 获取验证码
		case 10001: {

			// 取数据
			Bundle bd = eventMessage.data;

			// 返回的代码（1 - 成功）
			int code = bd.getInt("code");

			// 是否成功？
			if (code == 1) {
				// 取验证码tid
				verifyToken = bd.getString("tid");
				// 提示成功
				ToastUtil.makeText(	this, 
						"获取验证码成功，请等待接收短信", 
						Toast.LENGTH_LONG).show();
			} else {
				// 提示失败
				ToastUtil.makeText(	this, 
						"获取验证码失败：" + String.format("[code=%d]", code), 
						Toast.LENGTH_LONG).show();
			}

			// A missing "code" reads as 0 and takes the failure path. A success replaces any
			// earlier verifyToken, while a failure leaves the old one in place.
			break;
		}

		// Any other event type is left to the base class alone.
		default: {
			break;
		}
		}
	}
}
