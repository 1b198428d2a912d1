/*
 * Base unit of work for the send queue: a Runnable with an integer priority that orders ascending,
 * lower priority first. work() hands the worker itself to the shared thread helper for execution.
 */
package com.quadania.tw.socket;

import com.quadania.tw.http.LocationThreadHelper;

public abstract class Worker implements Runnable , Comparable<Worker>{

	private int mPriority;

	public Worker(int priority) {
		mPriority=priority;
	}
	
	public Worker(){
		mPriority=0;
	}
	
	public int getPriority() {
		return mPriority;
	}
	
	public void setPriority(int mPriority){
		this.mPriority=mPriority;
	}
	
	@Override
	public int compareTo(Worker another) {
		return mPriority > another.getPriority()?1: mPriority<another.getPriority()?-1:0;
	}

	public synchronized void work() {
		LocationThreadHelper.getInstance().summit(this);
	}

}
