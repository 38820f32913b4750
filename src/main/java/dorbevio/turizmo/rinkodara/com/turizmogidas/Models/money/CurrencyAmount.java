package dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

/**
 * A price: an exact decimal amount and an ISO 4217 currency code. Stored as two strings, the
 * amount and the code, which fromStrings reads back.
 */
public class CurrencyAmount {
    private static final String TAG = CurrencyAmount.class.getSimpleName();

    private final BigDecimal amount;
    private final String currencyCode;

    public CurrencyAmount(BigDecimal amount, String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    /**
     * Null when the amount is missing or not a number, so "no price" stays null. The currency may
     * be null. For example ("4.99", "EUR") gives 4.99 EUR.
     */
    public static CurrencyAmount fromStrings(String amount, String currencyCode) {
        if (amount == null || amount.trim().isEmpty()) return null;
        try {
            return new CurrencyAmount(new BigDecimal(amount.trim()), currencyCode);
        } catch (NumberFormatException e) {
            Log.e(TAG, "fromStrings(): bad amount: " + amount);
            return null;
        }
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String amountForSerialization() {
        return amount.toPlainString();
    }

    public String currencyForSerialization() {
        return currencyCode;
    }

    /**
     * The amount with two decimals and the currency's symbol for the default locale, or its code
     * when the code is unknown, e.g. "4.99 €".
     */
    public String amountWithCurrencySymbol() {
        String value = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        if (currencyCode == null || currencyCode.isEmpty()) return value;
        String symbol;
        try {
            symbol = Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            symbol = currencyCode;
        }
        return value + " " + symbol;
    }

    @Override
    public String toString() {
        return amountWithCurrencySymbol();
    }
}
