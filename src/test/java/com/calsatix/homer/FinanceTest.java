/*
 * Robolectric tests for the finance screens: the income and withdrawal overview, binding a bank
 * card, withdrawing, and the card-prefix bank lookup in Brank. Contracts and cards are seeded
 * through backend calls. The screens are then driven by clicks and typing, and the checks read the
 * texts and toasts that result.
 */
package com.calsatix.homer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calsatix.homer.activity.FinanceBindingActivity;
import com.calsatix.homer.activity.FinanceManActivity;
import com.calsatix.homer.activity.FinanceWithdrawActivity;
import com.calsatix.homer.util.Brank;
import com.calsatix.homer.util.UrlAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Finance overview, card binding and withdrawals; the bank lookup. */
public class FinanceTest extends ScreenTest {

    /**
     * The overview loads asynchronously; a non-empty withdrawable amount shows that the load has
     * finished.
     */
    private static FinanceManActivity openFinance(Activity main) {
        click(main, R.id.btn_man_finance);
        FinanceManActivity finance = follow(FinanceManActivity.class);
        waitUntil(() -> !"".equals(text(finance, R.id.txt_withdraw)));
        return finance;
    }

    /**
     * Binds a card through the backend rather than the form, for tests that need a card already
     * bound.
     */
    private static void bindDemoCard() {
        call(UrlAddress.REQ_BANK_BINDING, "owner_id", "1", "account_name", "张三", "account_no", "6217000010001234567",
                "bank_name", "建设银行");
    }

    @Test
    public void overviewWithNothingToWithdraw() {
        // Opened without a login, the overview gets a user-not-found toast and leaves nothing to
        // withdraw.
        FinanceManActivity unanswered = open(FinanceManActivity.class);
        waitForToast("用户不存在");
        click(unanswered, R.id.btn_withdraw);
        assertEquals("无可提金额", ShadowToast.getTextOfLatestToast());

        FinanceManActivity finance = openFinance(loginDemo());
        assertEquals("0", text(finance, R.id.txt_income));
        assertEquals("0", text(finance, R.id.txt_expend));
        click(finance, R.id.btn_withdraw);
        assertEquals("无可提金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawWithNoCardBindsOneFirst() {
        addContract(addHouse("阳光花园", "2500"), "13700000001");
        FinanceManActivity finance = openFinance(loginDemo());
        // The seeded contract makes both the income and the withdrawable amount 2550.
        assertEquals("2550", text(finance, R.id.txt_income));
        assertEquals("2550", text(finance, R.id.txt_withdraw));
        click(finance, R.id.btn_withdraw);

        FinanceBindingActivity bind = follow(FinanceBindingActivity.class);
        type(bind, R.id.edit_bank_no, "6222020200001234567");
        // Typing the card number fills the bank field from its prefix.
        assertEquals("工商银行", text(bind, R.id.edit_bank));
        type(bind, R.id.edit_bank_name, "张三");
        click(bind, R.id.btn_submit);
        waitForToast("绑定成功！");

        FinanceWithdrawActivity withdraw = follow(FinanceWithdrawActivity.class);
        assertEquals("￥2550", text(withdraw, R.id.txt_balance));
        // A lone dot counts as no amount.
        type(withdraw, R.id.edit_account, ".");
        click(withdraw, R.id.btn_withdraw);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.edit_account, "3000");
        click(withdraw, R.id.btn_withdraw);
        // 3000 is more than the 2550 available, so it is refused.
        assertEquals("可提现的金额不可大于2550", ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.edit_account, "1000");
        click(withdraw, R.id.btn_withdraw);
        waitForToast("提现成功!");

        comeBackTo(finance);
        // Withdrawing 1000 of 2550 leaves 1550 withdrawable and records 1000 as spent.
        waitUntil(() -> "1550".equals(text(finance, R.id.txt_withdraw)));
        assertEquals("1000", text(finance, R.id.txt_expend));
    }

    @Test
    public void withdrawWithACardGoesStraightToTheWithdrawPage() {
        addContract(addHouse("阳光花园", "2500"), "13700000001");
        bindDemoCard();
        FinanceManActivity finance = openFinance(loginDemo());
        click(finance, R.id.btn_withdraw);
        FinanceWithdrawActivity withdraw = follow(FinanceWithdrawActivity.class);
        // With a card already bound, the withdraw page opens at once and shows the card's number.
        assertEquals("6217000010001234567", text(withdraw, R.id.txt_account_no));
    }

    @Test
    public void myBankCardIsPrefilledFromLoginAndShowsBound() {
        Activity main = loginDemo();
        click(main, R.id.radio_my_mess);
        waitUntil(() -> main.findViewById(R.id.view_bank_type) != null);
        assertEquals("未绑定", text(main, R.id.view_bank_type));

        // The card is bound, and the user logs in again, before the form is checked for its
        // prefilled values.
        bindDemoCard();
        Activity again = loginDemo();
        click(again, R.id.radio_my_mess);
        waitUntil(() -> again.findViewById(R.id.view_bank_card) != null);
        click(again, R.id.view_bank_card);
        FinanceBindingActivity bind = follow(FinanceBindingActivity.class);
        assertEquals("6217000010001234567", text(bind, R.id.edit_bank_no));
        assertEquals("建设银行", text(bind, R.id.edit_bank));
        assertEquals("张三", text(bind, R.id.edit_bank_name));
        type(bind, R.id.edit_bank_no, "6228480000001234567");
        type(bind, R.id.edit_bank_name, "李梅");
        click(bind, R.id.btn_submit);
        waitForToast("绑定成功！");

        // After rebinding to a different card, the bank row must show bound, and the form must
        // refill with the new number, bank and holder.
        comeBackTo(again);
        assertEquals("已绑定", text(again, R.id.view_bank_type));
        click(again, R.id.view_bank_card);
        FinanceBindingActivity reopened = follow(FinanceBindingActivity.class);
        assertEquals("6228480000001234567", text(reopened, R.id.edit_bank_no));
        assertEquals("农业银行", text(reopened, R.id.edit_bank));
        assertEquals("李梅", text(reopened, R.id.edit_bank_name));
    }

    @Test
    public void bankLookupNamesTheBankByItsPrefix() {
        // Bank names come from the card number's prefix; a number with no known prefix gives an
        // empty string.
        assertEquals("农业银行·借记卡", Brank.getNameOfBank("6228480000001234567"));
        assertEquals("中国邮政储蓄银行·借记卡", Brank.getNameOfBank("6217990000001234"));
        assertEquals("", Brank.getNameOfBank("1234567890123456"));
    }
}
