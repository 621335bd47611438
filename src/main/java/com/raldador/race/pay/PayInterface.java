/*
 * Contract that each payment channel fulfils: lifecycle hooks, about text, exit and more-game
 * extras, and pay, which takes a purchase index and a RaldaDorPayCallback for the result.
 */
package com.raldador.race.pay;

import android.app.Activity;

public interface PayInterface 
{
	public void exit();
	public String getAbout();
	public int getPayType();
	public boolean hasExit();
	public boolean hasMoreGame();
	public void moreGame();
	public void onDestroy();
	public void onPause();
	public void onResume();
	public void pay(int index, RaldaDorPayCallback callBack);
	public void setActivity(Activity activity);
}
