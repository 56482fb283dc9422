package es.lorlavan.paysys.Operative.Managers;

/** The host's offer to charge a foreign card in its own currency (read from the "dcc" object of its answer). */
public class RedCLSDccSelectionData {

	private String originalAmount;
	private String originalCurrency;
	private double currencyChangeAmount;
	private String currencyChangeCode;
	private String currencyChangeName;
	private String currencyChangeSymbol;
	private String percentageCommission;
	private String currencyRateWithCommission;
	private String currencyRateWithOutCommission;
	private String nameEntTermAct;

	public String getOriginalAmount() {
		return originalAmount;
	}

	public String getOriginalCurrency() {
		return originalCurrency;
	}

	public double getCurrencyChangeAmount() {
		return currencyChangeAmount;
	}

	public String getCurrencyChangeCode() {
		return currencyChangeCode;
	}

	public String getCurrencyChangeName() {
		return currencyChangeName;
	}

	public String getCurrencyChangeSymbol() {
		return currencyChangeSymbol;
	}

	public String getPercentageCommission() {
		return percentageCommission;
	}

	public String getCurrencyRateWithCommission() {
		return currencyRateWithCommission;
	}

	public String getCurrencyRateWithOutCommission() {
		return currencyRateWithOutCommission;
	}

	public String getNameEntTermAct() {
		return nameEntTermAct;
	}
}
