/*
 * Pairs a server id with a display name for countries, operators and amounts; the no-argument form
 * gives an empty name and id 0.
 */
package com.elvalio.itelmobiledialer.topup;

final class TopUpItem {
	private String name;
	private int id;

	public TopUpItem() {
		this.name = "";
		this.id = 0;
	}

	public TopUpItem(int id, String name) {
		this.name = name;
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
}
