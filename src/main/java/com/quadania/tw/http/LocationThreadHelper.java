package com.quadania.tw.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationThreadHelper {
	private ExecutorService newSingleThreadExecutor;
	
	private static volatile LocationThreadHelper instance;
	
	public static LocationThreadHelper getInstance(){
		if (instance == null) {
			synchronized (LocationThreadHelper.class) {
				if (instance == null) {
					instance = new LocationThreadHelper();
				}
			}
		}
		return instance;
	}
	
	private LocationThreadHelper(){
		newSingleThreadExecutor = Executors.newSingleThreadExecutor();
	}
	
	public void summit(Runnable r){
		if (r!=null) {
			newSingleThreadExecutor.execute(r);
		}
	}
	
}
