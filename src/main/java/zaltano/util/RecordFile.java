/*
 * Holds one recording's name, start time and size, plus optional HiChip file info that is attached
 * after construction through its setter.
 */
package zaltano.util;

import com.hichip.content.HiChipDefines;

public class RecordFile {
	private String fileName;
	private String startTime;
	private int fileSize;
	/**
	 * Null until setFileInfo is called, because the constructor does not set it.
	 */
	private HiChipDefines.HI_P2P_FILE_INFO fileInfo;
	public RecordFile(String fileName, String startTime, int fileSize){
		this.fileName = fileName;
		this.startTime = startTime;
		this.fileSize = fileSize;
	}
	public String getFileName(){
		return fileName;
	}
	public String getStartTime(){
		return startTime;
	}
	public int getFileSize(){
		return fileSize;
	}
	public void setFileInfo(HiChipDefines.HI_P2P_FILE_INFO fileInfo){
		this.fileInfo = fileInfo;
	}
	public HiChipDefines.HI_P2P_FILE_INFO getFileInfo(){
		return fileInfo;
	}
}
