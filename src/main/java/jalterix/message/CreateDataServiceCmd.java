/*
 * Builds byte-array command messages for data-service objects: storage allocation services with
 * their extents, B-tree allocation services and their trees, attributes, parameters, and get or
 * delete requests. Most builders take an identifier or data struct from a helper lower in the
 * class, put an 8-byte header in front of it (version bytes, the value 1 at offset 2, an operation
 * code, an object type), then prepend the caller's 4-byte head. The class holds no state, so the
 * methods can be called in any order. In the switches, object types 1, 2, 17 and 18 select the 8-,
 * 16-, 16- and 24-byte identifier layouts.
 */
package jalterix.message;

import jalterix.Device;

import tool.Tool;

public class CreateDataServiceCmd {
	/*
	 * 1.Get Object Interface Identifiers 
	 * 2.Object Identifier Structures
	 */
	public byte[] getInitObjInterfaceIdentifier(){
		
		byte major_version=0;
		byte minor_version=0;
		
		// The identifier struct follows a 12-byte header. With the 22-character name the struct is
		// 26 bytes, so the result is 38 bytes.
		byte[] dataBlock=initObjInterfaceIdentifierStruc();
		
		byte[] rc=new byte[12+dataBlock.length];

		Tool.setValue(rc, 0x00000000, 0, 4);	//Reserved
		Tool.setValue(rc, major_version, 4, 1);
		Tool.setValue(rc, minor_version, 5, 1);
		Tool.setValue(rc, 0x0000, 6, 2);//Reserved
		Tool.setValue(rc, dataBlock.length, 8, 2);//DataLength
		// The value 12 equals the header size, which is the offset where the data list begins.
		Tool.setValue(rc, 12, 10, 2);//ParameterListLength(ParameterPaddedListLen)
		
		Tool.setValue(rc, dataBlock, 12, dataBlock.length);//DataList
		
		return rc;
	}
	
	/**
	 * Returns 4 bytes: the interface code in the first two and zero in the last two.
	 */
	public byte[] getObjIdentifierKnow(int objInterfaceIdCode){
		byte[] rc=new byte[4];
		Tool.setValue(rc, objInterfaceIdCode, 0, 2);
		Tool.setValue(rc, 0, 2, 2);
		return rc;
	}
	public byte[] initObjInterfaceIdentifierStruc(){
		String IRENEIDstr="Quadefen Data Services";
		// The length comes from length() but the copy uses getBytes(), so the layout assumes each
		// character of the name encodes to one byte.
		int OIIL=IRENEIDstr.length();
		int ObjInterfaceId=0;
		byte[] rc=new byte[4+OIIL];
		// Layout: a 2-byte interface id (0), a 2-byte name length, then the name bytes from offset
		// 4.
		Tool.setValue(rc, ObjInterfaceId, 0, 2);//ObjectInterfaceIdentifier
		Tool.setValue(rc, OIIL, 2, 2);
		Tool.setValue(rc, IRENEIDstr.getBytes(), 4, OIIL);
		return rc;
	}
	/*
	 * 3.Create Data Services Objects
	 * 4.Get or Delete Data Services Objects By Identifier
	 */
	/*
	 * 4-1	Create Storage Allocation Services Objects
	 * 4-1-1	Get or Delete Storage Allocation Services Objects By Identifier
	 * 4-1-2	SASMEConfigurationParameters/SASMEConfiguration
	 * */
	//EXtend SAS/ME
	public byte[] create_extend_SASME(byte[] head, int op, long SASUid,long MEUid,long ldID,int partIdx,long MEOffset,long MESize,int dataAreaSectionSize,int inodeTableEntrySize){		
		// The 52-byte SAS/ME struct gives a 60-byte body after the 8-byte header and a 64-byte
		// result once the 4-byte head is added.
		byte[] dataBlock=getSASMEstruct(SASUid, MEUid, ldID, partIdx, MEOffset, MESize, dataAreaSectionSize, inodeTableEntrySize);
		
		byte major_version=0;
		byte minor_version=0;
		
		byte[]rc=new byte[8+dataBlock.length];
		
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 1, 2, 2);
		Tool.setValue(rc, op, 4, 1);
		// Type 1 is the same value that selects the SAS identifier in the switches below.
		Tool.setValue(rc, 1, 5, 1);
		Tool.setValue(rc, 0x0000,6,2);
		Tool.setValue(rc, dataBlock, 8, dataBlock.length);//DataList
		
		// Sized as 4 for the head plus rc.length, which is 8+dataBlock.length, hence
		// 12+dataBlock.length.
		byte[] ret=new byte[12+dataBlock.length];
		Tool.setValue(ret, head, 0, 4);
		Tool.setValue(ret, rc,4,rc.length);
		return ret;
	}
	public byte[] getSASMEstruct(long SASUid,long MEUid,long ldID,int partIdx,long MEOffset,long MESize,int dataAreaSectionSize,int inodeTableEntrySize){
		byte major_version=0;
		byte minor_version=0;
		// Layout: versions at 0-1, zero at 2-3, SAS uid at 4, ME uid at 12, ldID at 20, partIdx at
		// 24, extent offset at 28, extent size at 36, one byte each for the two sizes at 44 and
		// 45, zero from 46 to 51.
		byte[] rc=new byte[52];
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 0, 2, 2);
		Tool.setValue(rc, SASUid, 4, 8);
		Tool.setValue(rc, MEUid, 12, 8);
		Tool.setValue(rc, ldID, 20, 4);
		Tool.setValue(rc, partIdx, 24, 4);
		Tool.setValue(rc, MEOffset, 28, 8);
		Tool.setValue(rc, MESize, 36, 8);
		Tool.setValue(rc, dataAreaSectionSize, 44, 1);
		Tool.setValue(rc, inodeTableEntrySize, 45, 1);
		Tool.setValue(rc, 0, 46,2);
		Tool.setValue(rc, 0, 48, 4);
		return rc;
	}
	/*
	 * 4-2	Create B-Tree Allocation Services Object
	 * 4-3	Create B-Tree Objects
	 * 4-4 	Apply for data 
	 * 4-5 Set BAT to be active
	 */
	public byte[] createBAS(byte[] head,long SASUid,long BASUid,int ldID,int partIdx,int dataBlkIndex,int maxBATBlocksForCreate){
		// Framed the same way as create_extend_SASME, with Device.createCode as the operation. The
		// 52-byte BAS struct yields a 64-byte result.
		byte[] dataBlock=getBASstruct(SASUid, BASUid, ldID, partIdx, dataBlkIndex, maxBATBlocksForCreate);
		byte major_version=0;
		byte minor_version=0; 
		byte[] rc=new byte[8+dataBlock.length];
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 1, 2, 2);
		Tool.setValue(rc, Device.createCode, 4, 1);
		// 0x11 is 17, the value that selects the BAS identifier in the switches below.
		Tool.setValue(rc, 0x11, 5, 1);
		Tool.setValue(rc, 0x0000,6, 2);
		Tool.setValue(rc, dataBlock, 8, dataBlock.length);
		byte[] ret=new byte[12+dataBlock.length];
		Tool.setValue(ret, head, 0, 4);
		Tool.setValue(ret, rc,4 ,rc.length);
		return ret;
	}

	public byte[] setBATActive(byte[] head,long BASUid,long BATUid,int purge_prune_Id){
		// The 32-byte activation struct gives a 40-byte body and a 44-byte result.
		byte[] dataBlock=getActStruct(BASUid, BATUid, purge_prune_Id);
		byte major_version=0;
		byte minor_version=0;
		byte[] rc=new byte[8+dataBlock.length];
		dataBlock[0]=major_version;
		dataBlock[1]=minor_version;
		Tool.setValue(rc, 1, 2, 2);
		// Operation 0x25 paired with type 0x12 (18), the BAT type value.
		Tool.setValue(rc, 0x25, 4, 1);
		Tool.setValue(rc, 0x12, 5, 1);
		Tool.setValue(rc, 0x0000,6, 2);
		Tool.setValue(rc, dataBlock, 8, dataBlock.length);
		byte[] ret=new byte[12+dataBlock.length];
		Tool.setValue(ret, head, 0, 4);
		Tool.setValue(ret, rc,4, rc.length);
		return ret;
	}
	
	public byte[] getActStruct(long BASUid,long BATUid,int purge_prune_Id){
		byte major_version=0;
		byte minor_version=0;	
		// Bytes 2-11 hold zero: 2-3 are written with 0, and 4-11 keep their allocation zeros. The
		// BAS uid goes at 12, the BAT uid at 20 and the purge/prune id at 28.
		byte[] rc=new byte[32];
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 0, 2, 2);
		Tool.setValue(rc, BASUid, 12, 8);
		Tool.setValue(rc, BATUid, 20, 8);
		Tool.setValue(rc, purge_prune_Id, 28, 4);
		return rc;
	}
	
	public byte[] getBASstruct(long SASUid,long BASUid,int ldID,int partIdx,int dataBlkIndex,int maxBATBlocksForCreate){
		// Layout: versions at 0-1, SAS uid at 4, BAS uid at 12, zeros at 20-27, ldID at 28,
		// partIdx at 32, a single byte for dataBlkIndex at 36, zeros at 37-39,
		// maxBATBlocksForCreate at 40, zeros at 44-51.
		byte[] rc=new byte[52];
		byte major_version=0;
		byte minor_version=0;	
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 0, 2, 2);
		Tool.setValue(rc, SASUid, 4, 8);
		Tool.setValue(rc, BASUid, 12, 8);
		Tool.setValue(rc, 0, 20, 8);
		Tool.setValue(rc, ldID, 28, 4);
		Tool.setValue(rc, partIdx, 32, 4);
		Tool.setValue(rc, dataBlkIndex, 36, 1);
		Tool.setValue(rc, 0, 37, 3);
		Tool.setValue(rc, maxBATBlocksForCreate, 40, 4);
		Tool.setValue(rc, 0, 44, 8);						
		return rc;
	}
	
	public byte[] createBAT(byte[]head,long BASUid,long BATUid){
		// The 28-byte BAT struct gives a 36-byte body and a 40-byte result. Type 0x12 is 18, the
		// BAT identifier value.
		byte[] dataBlock=getBATstruct(BASUid, BATUid);
		byte[] rc=new byte[8+dataBlock.length];
		byte major_version=0;
		byte minor_version=0;
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 1, 2, 2);
		Tool.setValue(rc, Device.createCode, 4, 1);
		Tool.setValue(rc, 0x12, 5, 1);
		Tool.setValue(rc, 0x0000,6, 2);
		Tool.setValue(rc, dataBlock, 8, dataBlock.length);
		byte[] ret=new byte[12+dataBlock.length];
		Tool.setValue(ret, head, 0, 4);
		Tool.setValue(ret, rc, 4, rc.length);
		return ret;
	}
	public byte[] getBATstruct(long BASUid,long BATUid){
		byte major_version=0;
		byte minor_version=0;
		// Bytes 4-11 keep their allocation zeros. The uids sit at 12 and 20, matching the offsets
		// used in getActStruct.
		byte[] rc=new byte[28];
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 0, 2, 2);
		Tool.setValue(rc, BASUid, 12, 8);
		Tool.setValue(rc, BATUid, 20, 8);
		return rc;
	}
	/*
	 * 5.Get or Delete Attributes
	 * 6.Set Object Attribute
	 */
	public byte[] getObjAttribute(byte[] head,int type,long SASUid,long MEUid,long BASUid,long BATUid,String key){
		// The body is a 20-byte header followed by the identifier and then the key. The header
		// gives each length and offset, so a reader can find both parts.
		byte[] idBlock=null;
		byte[] rc=null;
	
		/*	
		 *  ObjectType	 			| 	object Identifier
		 *	--------------------------------------------
		 *  0(filesystem)			|	NO NEED "global attribute id" => "ActivatableFeatures"
		 * 	1(SAS) 					| 	SASIdStruct
		 * 	2(ME) 					|	MEIdStruct
		 * 	17(BAS)					|	BASIdStruct
		 * 	18(BAT)					|	BATIdStruct
		 * 	========================|================================================
		 *  ObjectType				|	AttrType
		 *  --------------------------------------------
		 * 	0						|	Text
		 * 	1						|	MetaText
		 * 	2						|	MetaTextScaler
		 * 	8						|   FileMetaText
		 * 	9						|	FilemetaTextScaler
		 */
		byte major_version=0;
		byte minor_version=0;	
		// Any type other than 0, 1, 2, 17 or 18 leaves idBlock null, and the size computation
		// below then throws NullPointerException.
		switch(type){
			case 0:
				idBlock=this.getGlobalAttributeIdStruct("ActivatableFeatures");
				break;
			case 1:
				idBlock=getSASIdStruct(SASUid);
				break;
			case 2:
				idBlock=getMEIdStruct(SASUid, MEUid);
				break;
			case 17:
				idBlock=getBASIdStruct(SASUid, BASUid);
				break;
			case 18:
				idBlock=getBATIdStruct(SASUid, BASUid, BATUid);
				break;
			}
		// 12 plus 8 is the 20-byte header. For example, type 1 with key "abc" gives an 8-byte id
		// at offset 20, the key at offset 28, a 31-byte body and a 35-byte result.
		rc=new byte[12+idBlock.length+key.length()+8];
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 1, 2, 2);
		Tool.setValue(rc, 0x13, 4, 1);
		Tool.setValue(rc, type, 5, 1);
		Tool.setValue(rc, 0x0000,6, 2);
		Tool.setValue(rc, idBlock.length, 8, 2);	//Data block length
		Tool.setValue(rc, 20, 10, 2);	//Data block offset
		Tool.setValue(rc, key.length(), 12, 2);
		// The key offset is the header plus the identifier, which matches where the key bytes are
		// copied below.
		Tool.setValue(rc, 20+idBlock.length,14,2);
		Tool.setValue(rc, 0x0400, 16, 2);
		Tool.setValue(rc, 0x0000,18, 2);
		Tool.setValue(rc, idBlock, 20, idBlock.length);
		Tool.setValue(rc, key.getBytes(), 20+idBlock.length, key.length());
		
		byte[] ret=new byte[4+rc.length];
		Tool.setValue(ret, head, 0, 4);
		Tool.setValue(ret, rc, 4, rc.length);

		return ret;
	}
	public byte[] setObjAttribute(byte[] head,int type,long SASUid,long MEUid,long BASUid,long BATUid,String key,byte[] attriData){
		// Same layout as getObjAttribute, with the attribute data appended after the key. Its
		// length goes at offset 16 and its offset at 18.
		byte[] idBlock=null;
		byte[] rc=null;
	
		/*  ObjectType	 			| 	object Identifier
		 *	--------------------------------------------
		 *  0(filesystem)			|	NO NEED "global attribute id" => "ActivatableFeatures"
		 * 	1(SAS) 					| 	SASIdStruct
		 * 	2(ME) 					|	MEIdStruct
		 * 	17(BAS)					|	BASIdStruct
		 * 	18(BAT)					|	BATIdStruct
		 * 	========================|================================================
		 *  ObjectType				|	AttrType
		 *  --------------------------------------------
		 * 	0						|	Text
		 * 	1						|	MetaText
		 * 	2						|	MetaTextScaler
		 * 	8						|   FileMetaText
		 * 	9						|	FilemetaTextScaler
		 */
		byte major_version=0;
		byte minor_version=0;	
		// Type 0 is listed last here but still selects the global attribute identifier. An
		// unlisted type leaves idBlock null and fails at the allocation below.
		switch(type){
			
			case 1:
				idBlock=getSASIdStruct(SASUid);
				break;
			case 2:
				idBlock=getMEIdStruct(SASUid, MEUid);
				break;
			case 17:
				idBlock=getBASIdStruct(SASUid, BASUid);
				break;
			case 18:
				idBlock=getBATIdStruct(SASUid, BASUid, BATUid);
				break;
			case 0:
				idBlock=this.getGlobalAttributeIdStruct("ActivatableFeatures");
				break;
			}
		// For example, type 17 (16-byte id), a 4-byte key and 10 data bytes give data at offset 40
		// and a 50-byte body.
		rc=new byte[12+idBlock.length+key.length()+attriData.length+8];
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 1, 2, 2);
		Tool.setValue(rc, 0x14, 4, 1);
		Tool.setValue(rc, type, 5, 1);
		Tool.setValue(rc, 0x0000,6, 2);
		Tool.setValue(rc, idBlock.length, 8, 2);	//Data block length
		Tool.setValue(rc, 20, 10, 2);	//Data block offset
		Tool.setValue(rc, key.length(), 12, 2);
		Tool.setValue(rc, 20+idBlock.length,14,2);
		Tool.setValue(rc, attriData.length, 16, 2);
		Tool.setValue(rc, 20+idBlock.length+key.length(),18, 2);
		Tool.setValue(rc, idBlock, 20, idBlock.length);
		Tool.setValue(rc, key.getBytes(), 20+idBlock.length, key.length());
		Tool.setValue(rc, attriData, 20+idBlock.length+key.length(), attriData.length);
		byte[] ret=new byte[4+rc.length];
		Tool.setValue(ret, head, 0, 4);
		Tool.setValue(ret, rc, 4, rc.length);

		return ret;
	}
	/*
	 * 7.Set Object Parameter
	 */
	/*
	 * SASConfigurationParameterType	01h
	 * 
	 * |-------------------------------------------------------|
	 * |Data field									| Length	|
	 * |-------------------------------------------|-----------|
	 * |ChunkSize									|	4		|
	 * |InodeSize									|	4		|
	 * |NumInodeBlocks								|	4		|
	 * |MaxIndirectBlocks							|	4		|
	 * |Reserved									|	4		|
	 * |PoolAll										|	1		|
	 * |MEallocationPattern							|	1		|
	 * |Reserved									|	2		|
	 * |UnallocatedSpaceFullRatio					|	1		|
	 * |UnallocatedFreeSpace						|	1		|
	 * |Reserved									|	2		|
	 * |PruneDelayTime - Starting Offset:0048h		|	4		|
	 * |PurgeDelayTime - Starting Offset:004Ch		|	4		|
	 * |Reserved									|	8		|		
	 * |--------------------------------------------------|-----------|
	 * 
	 * ---------------------------------------------------------------------------------------------------------------------------------
	 * 									MessageEntryConfigurationParameterType 	02h									
     * ---------------------------------------------------------------------------------------------------------------------------------	
	 */
	
	public byte[] setObjParameter(byte[]head, int type,long SASUid,long MEUid,long BASUid,long BATUid, int index, int mask, int value,byte[] Stringdata){
		byte[] idBlock=null;
		byte major_version=0;
		byte minor_version=0;	
		byte rc[];
		
		// Only types 1, 2, 17 and 18 are handled. Type 0 and others leave idBlock null and fail
		// when the array is sized.
		switch(type){
		
			case 1:
				idBlock=this.getSASIdStruct(SASUid);
				break;
			case 2:
				idBlock=this.getMEIdStruct(SASUid, MEUid);
				break;
			case 17:
				idBlock=this.getBASIdStruct(SASUid, BASUid);
				break;
			case 18:
				idBlock=this.getBATIdStruct(SASUid, BASUid, BATUid);
				break;
			}
		// A null Stringdata is replaced by an empty array, so the length arithmetic that follows
		// works without checks.
		if(Stringdata==null)
			Stringdata=new byte[0];
		if(Stringdata.length==0 &&Stringdata==null)
			rc=new byte[8+idBlock.length+4+12];
		else
			rc=new byte[8+idBlock.length+4+12+Stringdata.length];
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 1, 2, 2);
		Tool.setValue(rc, 0x12, 4, 1);
		Tool.setValue(rc, type, 5, 1);
		Tool.setValue(rc, 0x0000, 6, 2);
		Tool.setValue(rc, idBlock, 8, idBlock.length);
		// The 2-byte parameter list length right after the identifier counts the index, mask and
		// value words (12 bytes) plus the string bytes. Two bytes after it stay zero before the
		// index.
		Tool.setValue(rc, 12+Stringdata.length, 8+idBlock.length, 2);
		Tool.setValue(rc, index, 12+idBlock.length, 4);
		Tool.setValue(rc, mask, 12+idBlock.length+4, 4);
		if(Stringdata.length==0 && Stringdata==null){
			Tool.setValue(rc, Stringdata.length, 12+idBlock.length+8, 4);
		}
		else{
			// For example, type 2 with a 16-byte id and empty Stringdata puts the index at 28, the
			// mask at 32, the value at 36, and gives a 40-byte body.
			Tool.setValue(rc, value, 12+idBlock.length+8, 4);
			Tool.setValue(rc, Stringdata,12+idBlock.length+12,Stringdata.length);
		}
	
		byte[] ret=new byte[4+rc.length];
		Tool.setValue(ret, head, 0, 4);
		Tool.setValue(ret, rc, 4, rc.length);
		return ret;
	}
	public byte[] setObjParameter(byte[]head, int type,long SASUid,long MEUid,long BASUid,long BATUid, int index,byte[] Stringdata){
		// Same layout as the overload above, except the mask slot is fixed at zero and the value
		// slot carries the string length. Stringdata must not be null here.
		byte[] idBlock=null;
		byte major_version=0;
		byte minor_version=0;	
		byte rc[];
		
		switch(type){
		
			case 1:
				idBlock=this.getSASIdStruct(SASUid);
				break;
			case 2:
				idBlock=this.getMEIdStruct(SASUid, MEUid);
				break;
			case 17:
				idBlock=this.getBASIdStruct(SASUid, BASUid);
				break;
			case 18:
				idBlock=this.getBATIdStruct(SASUid, BASUid, BATUid);
				break;
			}
		
		rc=new byte[8+idBlock.length+4+12+Stringdata.length];
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 1, 2, 2);
		Tool.setValue(rc, 0x12, 4, 1);
		Tool.setValue(rc, type, 5, 1);
		Tool.setValue(rc, 0x0000, 6, 2);
		Tool.setValue(rc, idBlock, 8, idBlock.length);
		Tool.setValue(rc, 12+Stringdata.length, 8+idBlock.length, 2);//parameterListLen

		Tool.setValue(rc, index, 12+idBlock.length, 4);
		Tool.setValue(rc, 0x00, 12+idBlock.length+4, 4);//Reserved
		// The byte count of the string is written where the other overload puts the caller's
		// value.
		Tool.setValue(rc, Stringdata.length, 12+idBlock.length+8, 4);
		Tool.setValue(rc, Stringdata,12+idBlock.length+12,Stringdata.length);
	
		byte[] ret=new byte[4+rc.length];
		Tool.setValue(ret, head, 0, 4);
		Tool.setValue(ret, rc, 4, rc.length);
		return ret;
	}
	
	public byte[] get_or_delObj(byte[]head,int op,int type,long SASUid,long MEUid,long BASUid,long BATUid){
		byte[] dataBlock=null;
		byte[] rc=null;
		byte major_version=0;
		byte minor_version=0;
	
		// Picks the identifier by type exactly as the attribute builders do. Type 18, for example,
		// yields 24 bytes, a 32-byte body and a 36-byte result.
		switch(type){
		
			case 1:
				dataBlock=this.getSASIdStruct(SASUid);
				break;
			case 2:
				dataBlock=this.getMEIdStruct(SASUid, MEUid);
				break;
			case 17:
				dataBlock=this.getBASIdStruct(SASUid, BASUid);
				break;
			case 18:
				dataBlock=this.getBATIdStruct(SASUid, BASUid, BATUid);
				break;
				
			}
		
		rc=new byte[8+dataBlock.length];
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 1, 2, 2);
		// The caller chooses the operation code, so one builder serves both get and delete.
		Tool.setValue(rc, op, 4, 1);
		Tool.setValue(rc, type, 5, 1);
		Tool.setValue(rc, 0x0000, 6, 2);
		Tool.setValue(rc, dataBlock, 8, dataBlock.length);
	
		byte[] ret=new byte[4+rc.length];
		Tool.setValue(ret, head, 0, 4);
		Tool.setValue(ret, rc, 4, rc.length);
		
		return ret;
	}
	
	/**
	 * Same framing as get_or_delObj, but the caller supplies a ready-made identifier block instead
	 * of uids.
	 */
	public byte[] get_or_deleteObjById(byte[]head,int op,int type,byte[] dataBlock){
		byte major_version=0;
		byte minor_version=0;
		byte[] rc=new byte[8+dataBlock.length];
		rc[0]=major_version;
		rc[1]=minor_version;
		Tool.setValue(rc, 1, 2, 2);
		Tool.setValue(rc, op, 4, 1);
		Tool.setValue(rc, type, 5, 1);
		Tool.setValue(rc, 0x0000, 6, 2);
		Tool.setValue(rc, dataBlock, 8, dataBlock.length);
	
		byte[] ret=new byte[4+rc.length];
		Tool.setValue(ret, head, 0, 4);
		Tool.setValue(ret, rc, 4, rc.length);
		
		return ret;
	}
	/*
 	* 11.ObjectIdentifier Structures
 	*/ 	
	public byte[] getGlobalAttributeIdStruct(String globalAttriId){
		// Uses the platform default charset. getBytes() is called three times, and each call must
		// give the same length for the copy to fill the array exactly.
		byte[] rc=new byte[globalAttriId.getBytes().length];
		Tool.setValue(rc, globalAttriId.getBytes(), 0, globalAttriId.getBytes().length);
		return rc;
	}
	
	public byte[] getSASIdStruct(long SASUid){
		// The SAS identifier is just the 8-byte uid.
		byte[] rc=new byte[8];
		Tool.setValue(rc, SASUid, 0, 8);
		return rc;
	}
	public byte[] getMEIdStruct(long SASUid,long MEUid){
		// The ME identifier is the parent SAS uid followed by the ME uid, 16 bytes in total.
		byte[] rc=new byte[16];
		Tool.setValue(rc, SASUid, 0, 8);
		Tool.setValue(rc, MEUid,8,8);
		return rc;
	}
	public byte[] getBASIdStruct(long SASUid,long BASUid){
		// The BAS identifier has the same 16-byte shape as the ME one: SAS uid, then BAS uid.
		byte[] rc=new byte[16];
		Tool.setValue(rc, SASUid, 0,8);
		Tool.setValue(rc, BASUid,8,8);
		return rc;
	}
	public byte[] getBATIdStruct(long SASUid,long BASUid,long BATUid){
		// The BAT identifier chains all three uids, SAS, BAS and BAT, into 24 bytes.
		byte[] rc=new byte[24];
		Tool.setValue(rc, SASUid, 0,8);
		Tool.setValue(rc, BASUid,8,8);
		Tool.setValue(rc, BATUid, 16, 8);
		return rc;
	}
}
