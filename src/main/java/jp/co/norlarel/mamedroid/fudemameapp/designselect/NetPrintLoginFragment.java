/*
 * Collects an account id and password, sends them through NetPrintClient and, on success, gives
 * the returned uid to the hosting NetPrintActivity. It then advances to the step chosen at
 * creation. The account id is saved to preferences so the field is prefilled next time; the
 * password is only handed to the client. A login tap shows a non-cancelable progress dialog, saves
 * the id, then starts the request, and the result listener tears down the dialog before reacting.
 * cancelLogin is the shared teardown used by the dialog's cancel button, the result listener,
 * onDetach and release.
 */
package jp.co.norlarel.mamedroid.fudemameapp.designselect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.api.NetPrintClient;
import jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity.NetPrintActivity;
import jp.co.norlarel.mamedroid.fudemameapp.util.EditorUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NetPrintLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NetPrintLoginFragment extends Fragment {

    /**
     * The step passed to advanceStep after a successful login. It is read from the arguments in
     * onCreate and stays null if the fragment was built without newInstance.
     */
    private NetPrintActivity.NetPrintStep pageId;

    private EditText accountIdInput = null;
    private EditText passwordInput = null;
    /**
     * The client of the latest attempt. It is replaced on every login tap and reached by
     * cancelLogin only through this field.
     */
    private NetPrintClient loginTask = null;
    /**
     * Non-null only while a dialog is showing; cancelLogin nulls it after dismissing.
     */
    private ProgressDialog progressDialog = null;

    public NetPrintLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pageId the step passed on after a successful login.
     * @return A new instance of fragment NetPrintLoginFragment.
     */
    public static NetPrintLoginFragment newInstance(NetPrintActivity.NetPrintStep pageId) {
        NetPrintLoginFragment fragment = new NetPrintLoginFragment();
        Bundle args = new Bundle();
        // The step is stored as a Serializable under key param1 so it survives re-creation, when
        // the framework restores the arguments but calls the empty constructor.
        args.putSerializable("param1", pageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.get returns Object, hence the cast; newInstance wrote the value as this same
            // enum type.
            pageId = (NetPrintActivity.NetPrintStep)(getArguments().get("param1"));
        }
    }

    /**
     * Only the id is saved, under group NETPRINT and key LOGIN_ID, the same pair restoreLoginId
     * reads.
     */
    protected void saveLoginId() {
        String loginId = accountIdInput.getText().toString();
        EditorUtils.savePreference(getContext(), "NETPRINT", "LOGIN_ID", loginId);
    }

    protected void restoreLoginId() {
        // Called from onCreateView after accountIdInput is bound; an earlier call would
        // dereference a null field.
        String loginId = EditorUtils.loadPreference(getContext(), "NETPRINT", "LOGIN_ID");
        accountIdInput.setText(loginId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_netprint_login, container, false);

        accountIdInput = (EditText)view.findViewById(R.id.edittext_netprint_account_id);
        passwordInput = (EditText)view.findViewById(R.id.edittext_netprint_account_password);
        restoreLoginId();

        TextView forgotText = (TextView)view.findViewById(R.id.textview_netprint_account_forgot);
        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                return "https://www.cardmaker.example/netprint/idpw_forget/";
            }
        };
        // The link pattern is compiled from the label's own text, so the label becomes the link.
        // The transform filter then swaps the matched text for the fixed reset-page address.
        Pattern pattern = Pattern.compile((String)forgotText.getText());
        Linkify.addLinks(forgotText, pattern, "https://www.cardmaker.example/netprint/idpw_forget/", null, transformFilter);

        Button createAccountButton = (Button)view.findViewById(R.id.button_netprint_create_account);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.cardmaker.example/netprint/signup/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        Button loginButton = (Button)view.findViewById(R.id.button_netprint_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here. showProgressDialog first calls cancelLogin, ending any
                // earlier attempt, and the id is saved before the request so it is kept even when
                // the login fails.
                showProgressDialog();
                saveLoginId();
                startLogin();
            }
        });

        return view;
    }

    protected void startLogin() {
        // Each attempt builds its own client and listener; only the newest one stays reachable
        // through loginTask.
        loginTask = new NetPrintClient(getContext());
        loginTask.setLoginListener(new NetPrintClient.LoginListener() {
            @Override
            public void onResult(String uid, String errCode) {
                // The dialog is dismissed before any alert or step change, and the client is
                // cancelled even though it has already reported.
                cancelLogin();

                // A non-empty uid counts as success whatever errCode holds. The uid is stored on
                // the host as the design name before the flow advances to pageId.
                if (uid != null && !uid.isEmpty()) {
                    ((NetPrintActivity) getActivity()).setDesignName(uid);
                    ((NetPrintActivity) getActivity()).advanceStep(pageId);
                } else if (errCode != null && !errCode.isEmpty()) {
                    // Codes E001, E002 and E003 get the wrong id or password alert. Any other
                    // non-empty code, or no code and no uid, gets the generic
                    // authentication-failure alert.
                    if (errCode.equals("E001") || errCode.equals("E002") || errCode.equals("E003")) {
                        EditorUtils.showAlert(getContext(), "IDまたはパスワードが間違っています。");
                    } else {
                        EditorUtils.showAlert(getContext(), "ユーザー認証に失敗しました。");
                    }
                } else {
                    EditorUtils.showAlert(getContext(), "ユーザー認証に失敗しました。");
                }
            }
        });

        String loginId = accountIdInput.getText().toString();
        String netprintPassword = passwordInput.getText().toString();
        loginTask.login(loginId, netprintPassword);
    }

    /**
     * cancelLogin runs first so an earlier dialog and request are ended before a new dialog
     * replaces the field.
     */
    private void showProgressDialog() {
        cancelLogin();

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("処理中です...");
        // Back and outside touches do nothing, so the negative button is the only way to close it
        // early, and that button also cancels the request.
        progressDialog.setCancelable(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "キャンセル",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelLogin();
                    }
                });
        progressDialog.show();
    }

    /**
     * Can be called any number of times. The dialog is nulled after dismissing, but loginTask is
     * kept, so each later call cancels the same client again.
     */
    private void cancelLogin() {
        if (loginTask != null) {
            loginTask.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Ends the request and dialog while the fragment still has its activity and context.
        cancelLogin();
        super.onDetach();
    }

    protected void release() {
        accountIdInput = null;
        passwordInput = null;
        // loginTask is nulled before cancelLogin, so that call only dismisses a leftover dialog
        // and no longer reaches the client.
        loginTask = null;

        cancelLogin();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            release();
        }
    }
}
