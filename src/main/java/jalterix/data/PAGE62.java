/*
 * Gives read access to a fixed set of controller settings held in a byte buffer. These cover the
 * delay before the first disk access, the drive-side SCSI tags per drive, the drive-side SCSI IO
 * timeout and drive check period, the SAF-TE polling period, the failed-drive swap check period,
 * the drive spindown idle delay and a bad-block warning threshold index. Each getter looks up one
 * named field through the inherited getIntValue or getLongValue, so its result depends only on the
 * key string it passes. Most settings come as Maximum, Minimum, Default and Current values, or as
 * just Default and Current.
 */
package jalterix.data;

import jalterix.Device;

/** Page 62 data.
*/
public class PAGE62 extends EIObject{
	public PAGE62(byte[] source, Device device){
		super(source,0x9,"page62.def",device);
	}

	/**
	 * Builds an instance with no source bytes. It sets the same definition file name and index
	 * that the other constructor passes to super, then calls initKeys().
	 */
	public PAGE62(){
		super();
		defFile = "page62.def";
		dataIndex = 0x9;
		initKeys();
	}

	/**
	 * ModeFlags is read as a long, unlike the int settings.
	 */
	public long getMode(){
		return getLongValue("ModeFlags");
	}
	public int getMaxTimeDelayToAccess() {
		return getIntValue("MaximumTimetoDelaypriortofirstdiskaccess");
	}
	public int getMinTimeDelayToAccess() {
		return getIntValue("MinimumTimetoDelaypriortofirstdiskaccess");
	}
	public int getDefaultDelayToAccess() {
		return getIntValue("DefaultTimetoDelaypriortofirstdiskaccess");
	}
	public int getCurrentTimeDelayToAccess() {
		return getIntValue("CurrentTimetoDelaypriortofirstdiskaccess");
	}
	public int getMaxGlobalSCSITags() {
		int v = getIntValue("MaximumGlobalMaximumDrive-sideSCSITagsperDrive");
		return v;
	}
	public int getMinGlobalSCSITags() {
		int v = getIntValue("MinimumGlobalMaximumDrive-sideSCSITagsperDrive");
		return v;
	}
	public int getDefaultGlobalSCSITags() {
		int v = getIntValue("DefaultGlobalMaximumDrive-sideSCSITagsperDrive");
		return v;
	}
	public int getCurrentGlobalSCSITags() {
		int v = getIntValue("CurrentGlobalMaximumDrive-sideSCSITagsperDrive");
		return v;
	}
	public int getDefaultSCSIIOTimeout() {
		return getIntValue("DefaultDrive-sideSCSIIOTimeout");
	}
	public int getCurrentSCSIIOTimeout() {
		return getIntValue("CurrentDrive-sideSCSIIOTimeout");
	}
	public int getDefaultSCSICheckPeriod() {
		return getIntValue("DefaultDrive-sideSCSIDriveCheckPeriod");
	}
	public int getCurrentSCSICheckPeriod() {
		return getIntValue("CurrentDrive-sideSCSIDriveCheckPeriod");
	}
	public int getDefaultSAFTEPollingPeriod() {
		return getIntValue("DefaultSAF-TEPollingPeriodd");
	}
	public int getCurrentSAFTEPollingPeriod() {
		return getIntValue("CurrentSAF-TEPollingPeriod");
	}
	public int getDefaultAutoDetectFailedDrivePeriod(){
		return getIntValue("DefaultAuto-detectFailedDriveSwappedCheckPeriod");
	}
	public int getCurrentAutoDetectFailedDrivePeriod(){
		return getIntValue("CurrentAuto-detectFailedDriveSwappedCheckPeriod");
	}
	public int getDefaultDriveSpindownIdlePeriod(){
		return getIntValue("DefaultDrive-SpindownIdleDelay");
	}
	public int getCurrentDriveSpindownIdlePeriod(){
		return getIntValue("CurrentDrive-SpindownIdleDelay");
	}
	public int getBadBlockReassignWarningThresholdIndex(){
		return getIntValue("BadBlockReassignWarningThresholdIndex");
	}
}
