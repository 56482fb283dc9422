package es.lorlavan.paysys.Operative.Managers;

import java.util.Date;

/** A query of a terminal's operations between two dates, of one type ("tipo" of RedCLSTransactionData) or of all (-1). */
public class RedCLSQueryData {

	private final RedCLSTerminalData terminal;
	private final Date startDate;
	private final Date endDate;
	private final int type;

	public RedCLSQueryData(RedCLSTerminalData terminal, Date startDate, Date endDate) {
		this(terminal, startDate, endDate, -1);
	}

	public RedCLSQueryData(RedCLSTerminalData terminal, Date startDate, Date endDate, int type) {
		this.terminal = terminal;
		this.startDate = startDate;
		this.endDate = endDate;
		this.type = type;
	}

	public RedCLSTerminalData getTerminal() {
		return terminal;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public int getType() {
		return type;
	}
}
