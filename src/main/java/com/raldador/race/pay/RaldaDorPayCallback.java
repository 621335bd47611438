/*
 * The two outcomes of one purchase. Each hands back the index the order was placed with.
 */
package com.raldador.race.pay;

/**
 * The result of one order, with the index that pay was given.
 */
public interface RaldaDorPayCallback {
	public void onSuccess(int index);

	public void onFaild(int index);
}
