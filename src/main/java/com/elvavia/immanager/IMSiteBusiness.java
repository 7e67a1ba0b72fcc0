/*
 * Builds a site from a database row by copying recognised ContentValues keys into a private
 * IMDSite holder, and decides whether another download is allowed. Every accessor reads or writes
 * that holder, which factory creates in the constructor.
 */
package com.elvavia.immanager;

import android.content.ContentValues;

import com.elvavia.IMObjects.IMSite;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Database description of a Site.
 *
 *
 */
class IMSiteBusiness extends IMSite {

	private IMDSite mSite;

	/**
	 * Set from database data all of needs about site
	 * @param data with database site values
	 */
	public IMSiteBusiness(ContentValues data){
		factory(data);
	}

	private void factory(ContentValues data) {
		mSite = new IMDSite();
		// Keys must match exactly, and unknown keys are ignored. siteId and bounceAuth go through
		// Integer.parseInt, so a non-numeric value throws from the constructor. currentDownload is
		// set only through setCurrentDownload.
		for(String key : data.keySet()){
			String value = data.getAsString(key);
			if(key.compareTo("kioskUrl") == 0){
				this.setSiteUrl(value);
			}

			if(key.compareTo("deviceNbAuth") == 0){
				this.setNdDeviceAuth(value);
			}
			if(key.compareTo("siteSkin") == 0){
				this.setSiteSkin(value);
			}
			if(key.compareTo("siteId") == 0){
				this.setSiteId(Integer.parseInt(value));
			}
			if(key.compareTo("bounceAuth") == 0){
				this.setBounceAuth(Integer.parseInt(value));
			}
			if(key.compareTo("staticUrl") == 0){
				this.setStaticUrl(value);
			}
			if(key.compareTo("staticUrlMd5") == 0){
				this.setStaticUrlMd5(value);
			}
		}
	}

	@Override
	public void setSiteUrl(String url) {
		mSite.kioskUrl = url;
	}

	@Override
	public void setSiteSkin(String url) {
		mSite.skinUrl = url;
	}

	@Override
	public void setNdDeviceAuth(String ndDeviceAuth) {
		mSite.deviceNbAuth = ndDeviceAuth;
	}

	public void setCurrentDownload(int currentDownload) {
		mSite.currentDownload = currentDownload;
	}

	@Override
	public void setSiteId(int sId) {
		mSite.siteId = sId;
	}

	public void setBounceAuth(int bounce) {
		mSite.bounceAuth = bounce;
	}

	public void setStaticUrl(String staticUrl) {
		mSite.staticUrl = staticUrl;
	}

	public String getSiteUrl() {
		return mSite.kioskUrl;
	}

	public String getNdDeviceAuth() {
		return mSite.deviceNbAuth;
	}

	public String getSkinUrl() {
		return mSite.skinUrl;
	}

	public int getSiteId() {
		return mSite.siteId;
	}

	public int getCurrentDownload() {
		return mSite.currentDownload;
	}

	public int getBounceAuth() {
		return mSite.bounceAuth;
	}

	public String getStaticUrl() {
		return mSite.staticUrl;
	}

	public String getStaticUrlMd5() {
		return mSite.staticUrlMd5;
	}

	/**
	 * The first run of digits in deviceNbAuth is the device limit, and a download is allowed while
	 * currentDownload is below it. For example, "3 devices" with currentDownload 2 gives true, and
	 * with 3 it gives false. Text with no digits gives false.
	 */
	public boolean isAuthorizeToDownload(){
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(mSite.deviceNbAuth);
		if(m.find()) {
			int nbDevices = Integer.parseInt(m.group());
			if(mSite.currentDownload < nbDevices)
				return true;
		}
		return false;
	}

	public void setStaticUrlMd5(String staticUrlMd5) {
		mSite.staticUrlMd5 = staticUrlMd5;
	}
}
