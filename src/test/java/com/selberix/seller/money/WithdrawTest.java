/*
 * Drives the withdrawal flow under Robolectric against a fresh test server with the seller logged
 * in: the amount screen, the bank card and Alipay screens, adding accounts with an SMS code, the
 * result screen and the history. Screens are often built directly with the extras they would
 * receive (money in fen as a string, and a note), so each step can be tested alone. click()
 * returns the toast a button leaves, which is how input checks are read, and dialogList finds the
 * account or bank dialogs by the activity's class name. Balances read before and after a
 * withdrawal show what it took, and the server field supplies the sent SMS codes.
 */
package com.selberix.seller.money;

import static com.selberix.seller.money.MoneySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.AppTestSupport;
import com.selberix.seller.R;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.activity.BillActivity;
import com.selberix.seller.ui.activity.WithdrawCashActivity;
import com.selberix.seller.ui.activity.WithdrawCashAddAccountAliPayActivity;
import com.selberix.seller.ui.activity.WithdrawCashAddAccountBankActivity;
import com.selberix.seller.ui.activity.WithdrawCashAliPayActivity;
import com.selberix.seller.ui.activity.WithdrawCashBankActivity;
import com.selberix.seller.ui.activity.WithdrawCashHistoryActivity;
import com.selberix.seller.ui.activity.WithdrawCashResultActivity;
import com.selberix.seller.util.ApiClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Jobs 72-78: entering the amount, withdrawing to a card or Alipay, adding accounts, the result, the history. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    /**
     * Kept from setUp so tests can read the SMS code the server sent to the test phone.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.login();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Clicks and answers the latest toast (null if none came). */
    private static String click(Activity a, int id) throws Exception {
        // Reset first, so a toast from an earlier step is not taken as this click's answer.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppTestSupport.settle(500);
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends Activity> T start(Class<T> cls, String money) throws Exception {
        // The money extra is a fen amount as a string, the form the amount screen passes on.
        T a = Robolectric.buildActivity(cls, new Intent().putExtra("money", money).putExtra("note", "提示：三日内到账")).setup().get();
        AppTestSupport.settle(100);
        return a;
    }

    private static WithdrawCashActivity amountScreen() throws Exception {
        // The settle lets the balance and note requests answer before the screen is used.
        WithdrawCashActivity wc = Robolectric.buildActivity(WithdrawCashActivity.class).setup().get();
        AppTestSupport.settle(500);
        return wc;
    }

    @Test
    public void job72_amountInYuanGoesOnToTheBankScreenInFen() throws Exception {
        BillActivity bill = Robolectric.buildActivity(BillActivity.class).setup().get();
        bill.findViewById(R.id.btnWithdrawCash).performClick();
        WithdrawCashActivity wc = AppTestSupport.next(bill);
        AppTestSupport.settle(500);
        // The amount screen shows the server's balance in yuan.
        assertEquals(yuan(money().getLongValue("balance")), text(wc, R.id.tvAccountBalance));
        String note = text(wc, R.id.tvWithdrawNote);
        assertTrue(note.startsWith("提示：单笔提现不低于"));
        assertEquals(View.VISIBLE, wc.findViewById(R.id.tvWithdrawNote).getVisibility());

        type(wc, R.id.etWithdrawCashMoney, "12.5");
        // No toast means the amount passed every check.
        assertEquals(null, click(wc, R.id.btnNext));
        WithdrawCashBankActivity bank = AppTestSupport.next(wc);
        // "12.5" yuan is passed on as the string "1250" fen and shown again as "12.50"; the note
        // is carried over unchanged.
        assertEquals("1250", bank.getIntent().getStringExtra("money"));
        assertEquals("12.50", text(bank, R.id.tvWithdrawCashMoney));
        assertEquals(note, text(bank, R.id.tvWithdrawNote));
    }

    @Test
    public void job72_checksOnTheAmount() throws Exception {
        WithdrawCashActivity wc = amountScreen();
        long balance = money().getLongValue("balance");
        // Each case is typed and the resulting toast compared; one fen over the balance is just
        // too much, so a 5000 balance gives "50.01".
        String[][] cases = {{"", "请输入正确的金额"}, {"abc", "请输入正确的金额"}, {"0", "请输入正确的金额"},
                {yuan(balance + 1), "提现金额超出账户余额"}};
        for (String[] c : cases) {
            type(wc, R.id.etWithdrawCashMoney, c[0]);
            // The typed input is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], click(wc, R.id.btnNext));
        }
        type(wc, R.id.etWithdrawCashMoney, yuan(balance));
        ((RadioGroup) wc.findViewById(R.id.rgWay)).clearCheck();
        assertEquals("请选择提现方式", click(wc, R.id.btnNext));
        assertEquals(null, shadowOf(wc).getNextStartedActivity());

        // Withdraws the whole balance through the server, so afterwards any amount is refused with
        // the no-balance toast.
        call(true, ApiEndpoint.Money_Withdraw, "account_id", "1", "money", "" + balance);
        // A new screen is needed to read the zero balance; the old one keeps the balance it
        // loaded.
        wc = amountScreen();
        type(wc, R.id.etWithdrawCashMoney, "1");
        assertEquals("您没有可提现余额", click(wc, R.id.btnNext));
    }

    @Test
    public void job73_withdrawToAChosenBankCard() throws Exception {
        long before = money().getLongValue("balance");
        WithdrawCashBankActivity bank = start(WithdrawCashBankActivity.class, "1250");
        // With no card chosen, next is refused with the bank hint toast.
        assertEquals(bank.getString(R.string.bank_hint), click(bank, R.id.btnNext));

        bank.findViewById(R.id.layoutBank).performClick();
        ListView list = dialogList(bank);
        assertEquals(2, list.getAdapter().getCount()); // the seed's card and the add-card row
        // Position 0 is the seed's card; the field then shows the holder's name with the card
        // number in brackets.
        list.performItemClick(null, 0, 0);
        assertEquals("王小贝（6222020000001234）", text(bank, R.id.tvBank));

        click(bank, R.id.btnNext);
        Intent result = shadowOf(bank).getNextStartedActivity();
        assertEquals(WithdrawCashResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("code", -1));
        assertEquals("提现申请已提交", result.getStringExtra("msg"));
        // The balance must drop by exactly the 1250 fen passed in.
        assertEquals(before - 1250, money().getLongValue("balance"));
    }

    /** Opens the add-card screen from the account dialog's last row, with a bank picked from the bank list. */
    private WithdrawCashAddAccountBankActivity addCardScreen(WithdrawCashBankActivity bank) throws Exception {
        bank.findViewById(R.id.layoutBank).performClick();
        ListView accounts = dialogList(bank);
        // The add-card row always sits after the accounts, so it is the adapter's last position.
        accounts.performItemClick(null, accounts.getAdapter().getCount() - 1, 0);
        WithdrawCashAddAccountBankActivity add = AppTestSupport.next(bank);
        return add;
    }

    private static void pickBank(WithdrawCashAddAccountBankActivity add, int index) throws Exception {
        add.findViewById(R.id.layoutBank).performClick();
        // index picks a bank in the bank list dialog of the add screen.
        dialogList(add).performItemClick(null, index, 0);
    }

    @Test
    public void job74_addABankCardWithTheSmsCodeSelectsIt() throws Exception {
        WithdrawCashBankActivity bank = start(WithdrawCashBankActivity.class, "1000");
        WithdrawCashAddAccountBankActivity add = addCardScreen(bank);
        add.findViewById(R.id.layoutBank).performClick();
        ListView banks = dialogList(add);
        // The bank list dialog offers five banks; position 1 is then chosen and its name shown.
        assertEquals(5, banks.getAdapter().getCount());
        banks.performItemClick(null, 1, 0);
        assertEquals("建设银行", text(add, R.id.tvBank));

        // Sending the code starts a 60-second countdown shown on the button, which stays disabled
        // meanwhile.
        assertEquals("已发送", click(add, R.id.btnResend));
        assertEquals("60秒", text(add, R.id.btnResend));
        assertFalse(add.findViewById(R.id.btnResend).isEnabled());
        String code = server.lastSmsCode(AppTestSupport.PHONE);
        assertNotNull(code);
        // Advancing the main looper by 61 seconds runs the countdown out; the button takes back
        // its resend text and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(add, R.id.btnResend));
        assertTrue(add.findViewById(R.id.btnResend).isEnabled());

        type(add, R.id.etAccountName, "李四");
        type(add, R.id.etAccount, "6217000011112222");
        type(add, R.id.etAccountConfirm, "6217000011112222");
        type(add, R.id.etCode, code);
        assertEquals(null, click(add, R.id.btnOK));
        assertTrue(add.isFinishing());
        // After a successful add, the new card comes back to the bank screen already selected.
        assertEquals("李四（6217000011112222）", text(bank, R.id.tvBank));
        JSONArray cards = call(false, ApiEndpoint.Money_Withdraw_Account_List, "account_type", "2").getJSONArray("data");
        // The server now holds two type-2 accounts, and the new one, second, carries the code of
        // the bank picked at position 1.
        assertEquals(2, cards.size());
        assertEquals("CCB", cards.getJSONObject(1).getString("bank_type"));
    }

    @Test
    public void job74_checksOnTheNewCard() throws Exception {
        WithdrawCashAddAccountBankActivity add = addCardScreen(start(WithdrawCashBankActivity.class, "1000"));
        // Before a bank is chosen, OK stops at the bank hint; pickBank removes that check so the
        // cases below reach the form fields.
        assertEquals(add.getString(R.string.bank_hint), click(add, R.id.btnOK));
        pickBank(add, 0);
        // The first empty or invalid field decides the toast, so each case fills one more field
        // correctly than the one before.
        String[][] cases = {
                {"", "", "", "", add.getString(R.string.bank_account_add_account_name_hint)},
                {"Li Si", "", "", "", "持卡人的姓名只能输入中文"},
                {"李四", "", "", "", add.getString(R.string.bank_card_no_hint)},
                {"李四", "6217000011112222", "", "", add.getString(R.string.bank_card_no_confirm_hint)},
                {"李四", "6217000011112222", "6217000011112223", "", "两次卡号不一致"},
                {"李四", "6217000011112222", "6217000011112222", "", add.getString(R.string.code_hint)}};
        int[] fields = {R.id.etAccountName, R.id.etAccount, R.id.etAccountConfirm, R.id.etCode};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) type(add, fields[i], c[i]);
            assertEquals(c[4], click(add, R.id.btnOK));
            // A refused form keeps the screen open.
            assertFalse(add.isFinishing());
        }
    }

    /** The list dialog the activity shows under its class name, or null once it is gone. */
    private static DialogFragment listDialog(FragmentActivity a) {
        // Runs pending main-loop work first, so a dismissed dialog's fragment is gone before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getClass().getName());
    }

    @Test
    public void job73_screenTurnedWithTheAccountListOpenShowsItAgain() throws Exception {
        ActivityController<WithdrawCashBankActivity> screen = Robolectric.buildActivity(WithdrawCashBankActivity.class,
                new Intent().putExtra("money", "1000")).setup();
        // Stopping the queue holds back the account list request, so its reply can only arrive
        // after the recreate.
        ApiClient.getRequestQueue().stop(); // the list comes after the turn
        screen.get().findViewById(R.id.layoutBank).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation would; the dialog must come
        // back under its tag.
        screen.recreate();
        ApiClient.getRequestQueue().start();
        ListView list = dialogList(screen.get()); // shown again at once, filled when the list comes
        // The adapter appears only once the held request answers, after the queue is started
        // again.
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void job74_76_withTheNetworkDownTheWaitAndTheHiddenListEnd() throws Exception {
        WithdrawCashAddAccountBankActivity add = addCardScreen(start(WithdrawCashBankActivity.class, "1000"));
        pickBank(add, 0);
        String[] form = {"李四", "6217000011112222", "6217000011112222", "123456"};
        int[] fields = {R.id.etAccountName, R.id.etAccount, R.id.etAccountConfirm, R.id.etCode};
        for (int i = 0; i < fields.length; i++) type(add, fields[i], form[i]);
        // Lets the bank list's wait end before the network drops, so only the add request meets
        // the failing queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the bank list's wait is over
        networkDown();
        add.findViewById(R.id.btnOK).performClick();
        AppTestSupport.settle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the failure the waiting dialog must be closed and a network-error toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络君似乎找不到了"));

        WithdrawCashAliPayActivity alipay = start(WithdrawCashAliPayActivity.class, "2000");
        alipay.findViewById(R.id.layoutAlipay).performClick();
        AppTestSupport.settle(500);
        // With the network still down, the Alipay account list never loads, so no list dialog
        // appears.
        assertNull(listDialog(alipay));
    }

    @Test
    public void job75_withdrawToAChosenAlipayAccount() throws Exception {
        WithdrawCashAliPayActivity alipay = start(WithdrawCashAliPayActivity.class, "2000");
        // The money extra of 2000 fen is shown as "20.00".
        assertEquals("20.00", text(alipay, R.id.tvWithdrawCashMoney));
        assertEquals(alipay.getString(R.string.alipay_hint), click(alipay, R.id.btnNext));

        alipay.findViewById(R.id.layoutAlipay).performClick();
        ListView list = dialogList(alipay);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Position 0 is the seed's Alipay account, shown as name with the account in brackets.
        assertEquals("王小贝（xiaobei@example.com）", text(alipay, R.id.tvAlipay));

        long before = money().getLongValue("balance");
        click(alipay, R.id.btnNext);
        Intent result = shadowOf(alipay).getNextStartedActivity();
        assertEquals(WithdrawCashResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("code", -1));
        // The balance must drop by exactly the 2000 fen passed in.
        assertEquals(before - 2000, money().getLongValue("balance"));
    }

    private static WithdrawCashAddAccountAliPayActivity addAlipayScreen(WithdrawCashAliPayActivity alipay) throws Exception {
        alipay.findViewById(R.id.layoutAlipay).performClick();
        ListView list = dialogList(alipay);
        // The last row of the account dialog opens the add-account screen.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        return AppTestSupport.next(alipay);
    }

    @Test
    public void job76_addAnAlipayAccountWithTheSmsCodeSelectsIt() throws Exception {
        ActivityController<WithdrawCashAliPayActivity> screen = Robolectric.buildActivity(WithdrawCashAliPayActivity.class,
                new Intent().putExtra("money", "2000")).setup();
        WithdrawCashAliPayActivity alipay = screen.get();
        WithdrawCashAddAccountAliPayActivity add = addAlipayScreen(alipay);
        // The Alipay screen is paused and stopped, as when another screen covers it, so the result
        // must reach it only on restart.
        screen.pause().stop();
        assertEquals("已发送", click(add, R.id.btnResend));
        assertEquals("60秒", text(add, R.id.btnResend));
        type(add, R.id.etAccountName, "李四");
        type(add, R.id.etAccount, "lisi@example.com");
        type(add, R.id.etAccountConfirm, "lisi@example.com");
        type(add, R.id.etCode, server.lastSmsCode(AppTestSupport.PHONE));
        assertEquals(null, click(add, R.id.btnOK));
        assertTrue(add.isFinishing());

        // the chosen account comes back by a sticky event when the Alipay screen starts again
        screen.start().resume();
        assertEquals("李四（lisi@example.com）", text(alipay, R.id.tvAlipay));
        // The server now holds two type-1 accounts, the seed's and the new one.
        assertEquals(2, call(false, ApiEndpoint.Money_Withdraw_Account_List, "account_type", "1").getJSONArray("data").size());
    }

    @Test
    public void job76_checksOnTheNewAlipayAccount() throws Exception {
        WithdrawCashAddAccountAliPayActivity add = addAlipayScreen(start(WithdrawCashAliPayActivity.class, "2000"));
        // As with the card form, each case fills one more field correctly, and the first empty or
        // invalid field decides the toast.
        String[][] cases = {
                {"", "", "", "", add.getString(R.string.alipay_add_account_name_hint)},
                {"Li Si", "", "", "", "账户姓名只能输入中文"},
                {"李四", "", "", "", add.getString(R.string.alipay_account_hint)},
                {"李四", "lisi@example.com", "", "", add.getString(R.string.alipay_account_confirm)},
                {"李四", "lisi@example.com", "lisi@example.cn", "", "两次账号不一致"},
                {"李四", "lisi@example.com", "lisi@example.com", "", add.getString(R.string.code_hint)}};
        int[] fields = {R.id.etAccountName, R.id.etAccount, R.id.etAccountConfirm, R.id.etCode};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) type(add, fields[i], c[i]);
            assertEquals(c[4], click(add, R.id.btnOK));
            assertFalse(add.isFinishing());
        }
    }

    @Test
    public void job77_resultScreenForRefusalAndSuccess() throws Exception {
        // below the server's minimum: the refusal shows with its message, "back" returns to the bank screen
        WithdrawCashBankActivity bank = start(WithdrawCashBankActivity.class, "50");
        // Picking the seed's card lets the 50-fen request reach the server, which refuses it.
        bank.findViewById(R.id.layoutBank).performClick();
        dialogList(bank).performItemClick(null, 0, 0);
        click(bank, R.id.btnNext);
        // peek leaves the intent queued for next() to take, and keeps it to deliver the result
        // back to the bank screen.
        Intent toResult = shadowOf(bank).peekNextStartedActivity();
        WithdrawCashResultActivity refused = AppTestSupport.next(bank);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.layoutFaile).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.layoutSuccess).getVisibility());
        assertTrue(text(refused, R.id.tvErrorMsg).startsWith("单笔提现不能少于"));
        // Back finishes the result screen with RESULT_OK; delivering that result to the bank
        // screen must finish it too.
        refused.findViewById(R.id.btnBack).performClick();
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(refused).getResultCode());
        shadowOf(bank).receiveResult(toResult, Activity.RESULT_OK, null);
        assertTrue(bank.isFinishing());

        // success: the back key opens the bill overview, "home" the tab host
        WithdrawCashResultActivity done = Robolectric.buildActivity(WithdrawCashResultActivity.class,
                new Intent().putExtra("code", 0).putExtra("msg", "提现申请已提交")).setup().get();
        assertEquals(View.VISIBLE, done.findViewById(R.id.layoutSuccess).getVisibility());
        assertEquals("提现申请已提交", text(done, R.id.tvSuccessMsg));
        // onKeyDown returning true means the back key was handled, by starting the bill overview.
        assertTrue(done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(BillActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // The home button starts the tab host and finishes the result screen.
        done.findViewById(R.id.btnBackHome1).performClick();
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    @Test
    public void job78_historyListsEveryWithdrawalWithItsStatusAndPagesOn() throws Exception {
        // Twelve withdrawals make the history run past its first page of 10.
        withdraw(12);
        WithdrawCashActivity wc = amountScreen();
        wc.findViewById(R.id.rightView).performClick();
        WithdrawCashHistoryActivity history = AppTestSupport.next(wc);
        AppTestSupport.settle(500);
        // Page 2 with limit 10 holds the older entries and gives the total; its last entry is
        // taken as the oldest withdrawal.
        JSONObject data = call(false, ApiEndpoint.Money_Withdraw_History, "page", "2", "limit", "10", "status", "0").getJSONObject("data");
        assertEquals(10, rows(history, R.id.listView).getCount());
        View row = row(history, R.id.listView, 0);
        // The newest row is one of the withdrawals just made, still in process, for 100 fen.
        assertEquals("处理中", text(row, R.id.tvStatusDescribe));
        assertEquals("1.00", text(row, R.id.tvMoney));

        // One pull up must load the rest, bringing the count to the total.
        history.onPullUpToRefresh(null);
        AppTestSupport.settle(500);
        assertEquals(data.getIntValue("total"), rows(history, R.id.listView).getCount());
        JSONObject oldest = data.getJSONArray("list").getJSONObject(data.getJSONArray("list").size() - 1);
        row = row(history, R.id.listView, data.getIntValue("total") - 1);
        assertEquals(oldest.getString("status_desc"), text(row, R.id.tvStatusDescribe));
        assertEquals(yuan(oldest.getLongValue("money")), text(row, R.id.tvMoney));
        // The hour field shows apply_time from its twelfth character on, the part after the date
        // and the separator.
        assertEquals(oldest.getString("apply_time").substring(11), text(row, R.id.tvDateHour));
    }
}
