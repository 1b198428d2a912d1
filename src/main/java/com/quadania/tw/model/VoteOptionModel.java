/*
 * Holds one option of a vote question: option id and name, a count, the owning question id and a
 * selected ratio. It implements Parcelable so lists of options can be passed through an Android
 * Parcel. writeToParcel and the private Parcel constructor mirror each other field for field, and
 * CREATOR links the two.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VoteOptionModel implements Parcelable
{

    /**
     * Leaves every field at its Java default (0, null, 0f) for code that builds an option and
     * fills it through the setters.
     */
    public VoteOptionModel()
    {
    }
    
    /**
     * id
     */
    private int    optionId;
    /**
     * 选项名
     */
    private String optionName;
    /**
     * 选数量
     */
    private int    optionSingleTotal;
    
    private int    questionId;
    /**
     * Stored as given. It is not computed here from optionSingleTotal or any other field, so
     * callers must keep it consistent themselves.
     */
    private float  selectedRatio;
    
    public int getOptionId()
    {
        return optionId;
    }
    
    public void setOptionId(int optionId)
    {
        this.optionId = optionId;
    }
    
    public String getOptionName()
    {
        return optionName;
    }
    
    public void setOptionName(String optionName)
    {
        this.optionName = optionName;
    }
    
    public int getOptionSingleTotal()
    {
        return optionSingleTotal;
    }
    
    public void setOptionSingleTotal(int optionSingleTotal)
    {
        this.optionSingleTotal = optionSingleTotal;
    }
    
    public int getQuestionId()
    {
        return questionId;
    }
    
    public void setQuestionId(int questionId)
    {
        this.questionId = questionId;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    public float getSelectedRatio()
    {
        return selectedRatio;
    }
    
    public void setSelectedRatio(float selectedRatio)
    {
        this.selectedRatio = selectedRatio;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order is int, String, int, int, float. The Parcel constructor reads the same
        // order back, and swapping two of the int writes would silently exchange optionSingleTotal
        // and questionId.
        out.writeInt(optionId);
        out.writeString(optionName);
        out.writeInt(optionSingleTotal);
        out.writeInt(questionId);
        out.writeFloat(selectedRatio);
    }
    
    /**
     * Android finds this static field by name when unparcelling. newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<VoteOptionModel> CREATOR = new Parcelable.Creator<VoteOptionModel>()
                                                                    {
                                                                        @Override
                                                                        public VoteOptionModel createFromParcel(Parcel in)
                                                                        {
                                                                            return new VoteOptionModel(in);
                                                                        }
                                                                        
                                                                        @Override
                                                                        public VoteOptionModel[] newArray(int size)
                                                                        {
                                                                            return new VoteOptionModel[size];
                                                                        }
                                                                    };
    
    /**
     * Private, so a Parcel becomes a VoteOptionModel only through CREATOR. Each read must stay in
     * step with the matching write in writeToParcel.
     */
    private VoteOptionModel(Parcel in)
    {
        optionId = in.readInt();
        optionName = in.readString();
        optionSingleTotal = in.readInt();
        questionId = in.readInt();
        selectedRatio = in.readFloat();
    }
    
}
