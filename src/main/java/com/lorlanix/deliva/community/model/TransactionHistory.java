/*
 * One transaction-history line: date text, source, and separate credit and debit amounts. The net
 * effect of a line is credit minus debit, e.g. 0 - 12.5 = -12.5.
 */
package com.lorlanix.deliva.community.model;

public class TransactionHistory {

	private String date;
	private String source;
	private double credit;
	private double debit;

	public TransactionHistory(String date, String source, double credit, double debit) {
		this.date = date;
		this.source = source;
		this.credit = credit;
		this.debit = debit;
	}

	public String getDate() {
		return date;
	}

	public double getCredit() {
		return credit;
	}

	public double getDebit() {
		return debit;
	}
}
