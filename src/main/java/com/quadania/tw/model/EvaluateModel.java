/*
 * Carries one evaluation (a score kept as text, a comment, the evaluating member and a long
 * timestamp) and moves it between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the four values in the same order: score, text,
 * timestamp, then the nested MemberModel. CREATOR is what the framework calls to rebuild
 * instances. The public no-arg constructor plus setters serve callers that build one by hand.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EvaluateModel implements Parcelable{
	/** 评分 */
	private String evaluatedScore;
	/**评论内容*/
	private String evaluatedText;
	/**评价人员*/
	private MemberModel evaluator;
	/**评论时间*/
	private long evaluatedTimeStamp;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(evaluatedScore);
		out.writeString(evaluatedText);
		// The timestamp goes before the evaluator. Swapping these two writes without swapping the
		// two reads would misalign every value read after the text.
		out.writeLong(evaluatedTimeStamp);
		out.writeParcelable(evaluator, flags);
	}
	
	private EvaluateModel(Parcel in) {
		evaluatedScore = in.readString();
		evaluatedText = in.readString();
		evaluatedTimeStamp = in.readLong();
		// The MemberModel class loader is passed because writeParcelable stored the evaluator
		// together with its class name. A null evaluator is written as a null marker and reads
		// back as null.
		evaluator = in.readParcelable(MemberModel.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<EvaluateModel> CREATOR = new Parcelable.Creator<EvaluateModel>() {
		public EvaluateModel createFromParcel(Parcel in) {
			return new EvaluateModel(in);
		}

		public EvaluateModel[] newArray(int size) {
			return new EvaluateModel[size];
		}
	};
	
	
	public EvaluateModel() {
	}
	
	/**
	 * @return the evaluatedScore
	 */
	public String getEvaluatedScore() {
		return evaluatedScore;
	}

	/**
	 * @param evaluatedScore the evaluatedScore to set
	 */
	public void setEvaluatedScore(String evaluatedScore) {
		this.evaluatedScore = evaluatedScore;
	}

	/**
	 * @return the evaluatedText
	 */
	public String getEvaluatedText() {
		return evaluatedText;
	}

	/**
	 * @param evaluatedText the evaluatedText to set
	 */
	public void setEvaluatedText(String evaluatedText) {
		this.evaluatedText = evaluatedText;
	}

	/**
	 * @return the evaluator
	 */
	public MemberModel getEvaluator() {
		return evaluator;
	}

	/**
	 * @param evaluator the evaluator to set
	 */
	public void setEvaluator(MemberModel evaluator) {
		this.evaluator = evaluator;
	}

	/**
	 * @return the evaluatedTimeStamp
	 */
	public long getEvaluatedTimeStamp() {
		return evaluatedTimeStamp;
	}

	/**
	 * @param evaluatedTimeStamp the evaluatedTimeStamp to set
	 */
	public void setEvaluatedTimeStamp(long evaluatedTimeStamp) {
		this.evaluatedTimeStamp = evaluatedTimeStamp;
	}
	@Override
	public String toString() {
		return "EvaluateModel [evaluatedScore=" + evaluatedScore
				+ ", evaluatedText=" + evaluatedText + ", evaluatedTimeStamp="
				+ evaluatedTimeStamp + ", evaluator=" + evaluator + "]";
	}
	
}
