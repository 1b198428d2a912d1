/*
 * Splits one local file into fixed-size pages for upload and tracks which page is next, with
 * tranPage counting from 1 up to totalPage. getFileInputStream reads the page tranPage points to,
 * nextPage moves on, and isLastUpdate tells when the final page is reached. The page size comes
 * from BreakPointUpload.getFilePageSize for the file's size and is used the same way when counting
 * pages and when reading one.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadania.tw.fileupload.BreakPointUpload;
import com.quadania.tw.security.md5.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class BreakPointModel implements Parcelable {

    // 文件
    private File file;
    // 文档总页码
    private int totalPage;
    // 传输进度
    private int tranPage;
    private String mediaId;
    private String fileMd5;
    private String uploadId;
    private MyFileModel fileModel;
    private String fileUuid;
    private int isFinish;

    public BreakPointModel(MyFileModel model) {
        this.fileModel = model;
        file = new File(model.getFilePath());
        // The digest is taken once, over the whole file, by Md5Util.fileMD5 when the model is
        // built; later changes to the file are not reflected.
        fileMd5 = Md5Util.fileMD5(file);
        // Ceiling division. With a file size of 2500 and a page size of 1000, 2500 % 1000 is 500,
        // so the count is 2500 / 1000 + 1 = 3 pages; a size of 2000 gives exactly 2.
        totalPage = model.getFileSize() % BreakPointUpload.getFilePageSize(model.getFileSize()) == 0 ?
                (int) (model.getFileSize() / BreakPointUpload.getFilePageSize(model.getFileSize()))
                : (int) (model.getFileSize() / BreakPointUpload.getFilePageSize(model.getFileSize())) + 1;
        tranPage = 1;
        fileUuid = model.getFileUuid();
        uploadId = "";
    }

    public BreakPointModel() {
    }

    /**
     * Reads back in writeToParcel's order. file is not in the parcel and stays null here, so
     * isValid is false until setFile is called.
     */
    protected BreakPointModel(Parcel in) {
        totalPage = in.readInt();
        tranPage = in.readInt();
        mediaId = in.readString();
        fileMd5 = in.readString();
        uploadId = in.readString();
        fileModel = in.readParcelable(MyFileModel.class.getClassLoader());
        fileUuid = in.readString();
        isFinish = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalPage);
        dest.writeInt(tranPage);
        dest.writeString(mediaId);
        dest.writeString(fileMd5);
        dest.writeString(uploadId);
        dest.writeParcelable(fileModel, flags);
        dest.writeString(fileUuid);
        dest.writeInt(isFinish);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BreakPointModel> CREATOR = new Creator<BreakPointModel>() {
        @Override
        public BreakPointModel createFromParcel(Parcel in) {
            return new BreakPointModel(in);
        }

        @Override
        public BreakPointModel[] newArray(int size) {
            return new BreakPointModel[size];
        }
    };

    /**
     * @description: 获取分页文件流
     */
    public ByteArrayInputStream getFileInputStream() {
        byte[] buffer = new byte[BreakPointUpload.getFilePageSize(fileModel.getFileSize())];
        ByteArrayOutputStream tempOs = new ByteArrayOutputStream();
        FileInputStream mFileIS = null;
        ByteArrayInputStream tempIs = null;
        try {
            mFileIS = new FileInputStream(file);
            // Jumps to the start of the current page: with a page size of 1000 and tranPage 3, it
            // skips 2000 bytes.
            mFileIS.skip((tranPage - 1) * BreakPointUpload.getFilePageSize(fileModel.getFileSize()));
            int length;
            // Gathers bytes until one page is collected or the file ends. When a read would push
            // the total past the page size, only the bytes that fill the page are kept and the
            // loop stops. On the last page of a 2500-byte file with 1000-byte pages, this yields
            // 500 bytes.
            while ((length = mFileIS.read(buffer)) > 0) {
                int cur = tempOs.toByteArray().length;
                if (cur + length <= BreakPointUpload.getFilePageSize(fileModel.getFileSize())) {
                    tempOs.write(buffer, 0, length);
                    continue;
                }
                tempOs.write(buffer, 0, BreakPointUpload.getFilePageSize(fileModel.getFileSize()) - cur);
                break;
            }
            // If anything above throws, this line is skipped and the method returns null, so
            // callers must check the result.
            tempIs = new ByteArrayInputStream(tempOs.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mFileIS != null) {
                try {
                    mFileIS.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return tempIs;
    }

    public boolean isLastUpdate() {
        // True only on the final page of a usable model, for example tranPage 3 of totalPage 3.
        return isValid() && tranPage == totalPage;
    }

    public void nextPage() {
        // Has no upper bound. Once tranPage passes totalPage, isLastUpdate returns false and the
        // page read finds no bytes, returning an empty stream.
        ++tranPage;
    }

    public boolean isValid() {
        // A model built with the no-argument constructor or from a parcel fails this until its
        // fields are set.
        return totalPage != 0 && fileModel != null && file != null;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTranPage() {
        return tranPage;
    }

    public void setTranPage(int tranPage) {
        this.tranPage = tranPage;
    }

    public MyFileModel getFileModel() {
        return fileModel;
    }

    public void setFileModel(MyFileModel fileModel) {
        this.fileModel = fileModel;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getFileUuid() {
        return fileUuid;
    }

    public void setFileUuid(String fileUuid) {
        this.fileUuid = fileUuid;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    @Override
    public String toString() {
        return "BreakPointModel{" +
                "file=" + file +
                ", totalPage=" + totalPage +
                ", tranPage=" + tranPage +
                ", mediaId='" + mediaId + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", uploadId='" + uploadId + '\'' +
                ", fileModel=" + fileModel +
                ", fileUuid='" + fileUuid + '\'' +
                ", isFinish=" + isFinish +
                '}';
    }
}
