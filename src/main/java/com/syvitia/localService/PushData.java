package com.syvitia.localService;

/**
 * One line of the notify file: when to notify (epoch seconds) and the text to show.
 */
public class PushData
{
	public int iPushTime;
	public String sPushTxt;
}
