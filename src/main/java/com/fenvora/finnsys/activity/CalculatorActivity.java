/*
 * Sets up one of three calculators from the calculator_type extra. On each Calculate tap it
 * validates the inputs, runs the matching static formula, fills the three figures and then shows
 * the result panel. The type is read once into calculatorType, which the labels, the formula
 * choice and the difference all switch on. The formulas take the rate as a yearly percentage and
 * hold no view state.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Utility;

/**
 * The dashboard's calculators, picked by the int extra "calculator_type": 1 SIP (future value of a
 * monthly instalment), 2 lumpsum (future value of one investment), 3 EMI (monthly instalment of a
 * loan). Amount, expected yearly rate (%) and years in; result, total paid in and the difference
 * out.
 */
public class CalculatorActivity extends AppCompatActivity {

    /**
     * Values of the calculator_type extra; each picks the labels in onCreate and the formula in
     * calculate.
     */
    public static final int TYPE_SIP = 1;
    public static final int TYPE_LUMPSUM = 2;
    public static final int TYPE_EMI = 3;

    private int calculatorType;
    private EditText etAmount;
    private EditText etRate;
    private EditText etYears;
    private TextView tvResultLabel;
    private TextView tvResult;
    private TextView tvInvestedLabel;
    private TextView tvInvested;
    private TextView tvGainLabel;
    private TextView tvGain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        calculatorType = getIntent().getIntExtra("calculator_type", TYPE_SIP);
        etAmount = findViewById(R.id.etAmount);
        etRate = findViewById(R.id.etRate);
        etYears = findViewById(R.id.etYears);
        tvResultLabel = findViewById(R.id.tvResultLabel);
        tvResult = findViewById(R.id.tvResult);
        tvInvestedLabel = findViewById(R.id.tvInvestedLabel);
        tvInvested = findViewById(R.id.tvInvested);
        tvGainLabel = findViewById(R.id.tvGainLabel);
        tvGain = findViewById(R.id.tvGain);

        switch (calculatorType) {
            case TYPE_LUMPSUM:
                setTitle("Lumpsum Calculator");
                etAmount.setHint("One-time investment");
                tvResultLabel.setText("Future value");
                tvInvestedLabel.setText("Amount invested");
                tvGainLabel.setText("Wealth gained");
                break;
            case TYPE_EMI:
                setTitle("EMI Calculator");
                etAmount.setHint("Loan amount");
                etRate.setHint("Interest rate (% a year)");
                tvResultLabel.setText("Monthly EMI");
                tvInvestedLabel.setText("Total payment");
                tvGainLabel.setText("Total interest");
                break;
            default:
                // An unknown type is stored as SIP so calculate, including its EMI test for the
                // difference, agrees with the labels set here.
                calculatorType = TYPE_SIP;
                setTitle("SIP Calculator");
                etAmount.setHint("Monthly investment");
                tvResultLabel.setText("Future value");
                tvInvestedLabel.setText("Amount invested");
                tvGainLabel.setText("Wealth gained");
                break;
        }

        findViewById(R.id.btnCalculate).setOnClickListener(v -> calculate());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void calculate() {
        // Empty fields are caught before parsing so Double.parseDouble is not handed an empty
        // string.
        if (TextUtils.isEmpty(etAmount.getText()) || TextUtils.isEmpty(etRate.getText())
                || TextUtils.isEmpty(etYears.getText())) {
            Toast.makeText(this, "Please enter amount, rate and years", Toast.LENGTH_SHORT).show();
            return;
        }
        double amount = Double.parseDouble(etAmount.getText().toString());
        double rate = Double.parseDouble(etRate.getText().toString());
        double years = Double.parseDouble(etYears.getText().toString());
        // Zero or negative amount or years is refused, but a rate of 0 is allowed and takes the
        // no-interest branches of the formulas.
        if (amount <= 0 || years <= 0 || rate < 0) {
            Toast.makeText(this, "Please enter amount, rate and years", Toast.LENGTH_SHORT).show();
            return;
        }

        double result;
        double paidIn;
        switch (calculatorType) {
            case TYPE_LUMPSUM:
                result = lumpsumFutureValue(amount, rate, years);
                paidIn = amount;
                break;
            case TYPE_EMI:
                result = emi(amount, rate, years);
                // Total payment is the EMI times the same rounded month count emi uses: 100000 at
                // 12% for 1 year gives about 8884.88 a month and about 106618.55 in all.
                paidIn = result * Math.max(1, Math.round(years * 12));
                break;
            default:
                result = sipFutureValue(amount, rate, years);
                // Paid in for a SIP is the instalment times the months, so 1000 a month for 1 year
                // is 12000.
                paidIn = amount * Math.max(1, Math.round(years * 12));
                break;
        }
        // For EMI the third figure is interest, total paid less the loan (about 6618.55 above);
        // for SIP and lumpsum it is value less paid in.
        double difference = calculatorType == TYPE_EMI ? paidIn - amount : result - paidIn;

        tvResult.setText("\u20b9" + Utility.currencyFormat(result));
        tvInvested.setText("\u20b9" + Utility.currencyFormat(paidIn));
        tvGain.setText("\u20b9" + Utility.currencyFormat(difference));
        findViewById(R.id.llResult).setVisibility(View.VISIBLE);
    }

    /** Monthly instalments at the start of each month, compounded monthly. */
    static double sipFutureValue(double monthly, double yearlyRatePercent, double years) {
        // Years are rounded to whole months with at least one, so 0.04 years (0.48 months) still
        // counts as 1 month.
        long months = Math.max(1, Math.round(years * 12));
        // Yearly percent to a monthly fraction: 12 becomes 0.01.
        double i = yearlyRatePercent / 12 / 100;
        // At 0% the growth formula would divide by zero, so the instalments are simply summed.
        if (i == 0) {
            return monthly * months;
        }
        // 1000 a month at 12% for 1 year: (1.01^12 − 1) / 0.01 ≈ 12.6825, times 1.01 and 1000
        // gives about 12809.33.
        return monthly * ((Math.pow(1 + i, months) - 1) / i) * (1 + i);
    }

    /** Compounded yearly. */
    static double lumpsumFutureValue(double amount, double yearlyRatePercent, double years) {
        // Fractional years become a fractional power; 10000 at 10% for 2 years gives 10000 × 1.21
        // = 12100.
        return amount * Math.pow(1 + yearlyRatePercent / 100, years);
    }

    /** Reducing-balance EMI with monthly rests. */
    static double emi(double principal, double yearlyRatePercent, double years) {
        // Same month rounding and monthly rate as sipFutureValue, so calculate's total payment
        // uses the same month count.
        long months = Math.max(1, Math.round(years * 12));
        double i = yearlyRatePercent / 12 / 100;
        if (i == 0) {
            // With no interest the loan is split evenly over the months.
            return principal / months;
        }
        double factor = Math.pow(1 + i, months);
        // 100000 at 12% for 1 year: i = 0.01, factor ≈ 1.126825, so 100000 × 0.01 × 1.126825 /
        // 0.126825 ≈ 8884.88.
        return principal * i * factor / (factor - 1);
    }
}
