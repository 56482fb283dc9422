package es.lorlavan.paysys.Operative.Managers;

import java.util.ArrayList;
import java.util.List;

/** Outcome of a query by dates: the terminal's operations in the range, oldest first. */
public class RedCLSDateQueryResponse extends RedCLSManagerResponse {

	private final List<RedCLSTransactionData> operations = new ArrayList<>();

	public List<RedCLSTransactionData> getOperations() {
		return operations;
	}
}
