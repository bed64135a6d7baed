package com.obsara.android.baracodamanager;

import android.os.RemoteException;

/**
* A class embedding tools to read and write RFID tags.
*/
public class RfidTool {

    /**
    * Types of tags managed.
    */
    public static final int TAG_NOT_SUPPORTED=0;
    public static final int TAG_ANY=1;
    public static final int TAG_MIFARE_ULTRALIGHT=2;
    public static final int TAG_MIFARE_1K=3;
    public static final int TAG_MIFARE_4K=4;
    public static final int TAG_ICODE_SLI=5;
    public static final int TAG_ICODE_SLIL=6;
    public static final int TAG_ICODE_SLIS=7;
    public static final int TAG_IT_HFIPLUSINLAY=8;
    public static final int TAG_IT_HFIPLUSCHIP=9;
    public static final int TAG_IT_HFISTD=10;
    public static final int TAG_IT_HFIPRO=11;
    public static final int TAG_LRI64=12;
    public static final int TAG_LRI2K=13;

    private final static int INPUTARRAYSIZE = 3600;
    private IObsaraReaderService obsaraService;

    private final byte receptionBuffer[] = new byte[INPUTARRAYSIZE];
    private final byte tempBuffer[] = new byte[INPUTARRAYSIZE];
    private volatile int bufferedDataSize = 0;

    /**
    * Creates the tool to read and write RFID tags.
    * @param obsaraService an object implementing the interface IObsaraReaderService
    * that provides raw access to the receiver and the RFID reader.
    */
    public RfidTool(IObsaraReaderService obsaraService){
        this.obsaraService = obsaraService;
    }

    /**
    * Reads data of a tag.
    * The reading is done synchronously.
    * @param tagType type of the tag, one of the TAG_* constants.
    * @param startSector first sector index to read.
    * 0 <= startSector <= endSector
    * @param endSector last sector index to read.
    * 0 <= startSector <= endSector, -1 to read to the last sector of the tag.
    * @param buffer byte array to receive the data read.
    * Data read are preceded by 1 byte that gives the size of the tag
    * identifier, followed by the data of the tag identifier.
    * @return 0 on success, for TAG_ANY the type of the tag found (0 if none),
    * otherwise a negative error code.
    */
    public int ReadTagData(int tagType, byte startSector, byte endSector, byte[] buffer){
        int ret, i;

        // Empty reception buffer.
        while(read(tempBuffer, 0, 100, 300) > 0);

        // Fill buffer with zeros.
        for(i=0; i < INPUTARRAYSIZE; i++) {
            tempBuffer[i]=(byte)0;
        }
        // Send command to DeviceManager to set the raw mode.
        try {
            obsaraService.setRawMode(true);
        }
        catch(RemoteException ex) {
            return -100;
        }

        // Read tag data.
        if(tagType == TAG_ANY) {
            ret = ReadAny(buffer);
        }
        else if(tagType == TAG_MIFARE_ULTRALIGHT) {
            ret = ReadMifareUltralight(startSector, endSector, buffer);
        }
        else if(tagType == TAG_MIFARE_1K) {
            ret = ReadMifare1K(startSector, endSector, buffer);
        }
        else if(tagType == TAG_MIFARE_4K) {
            ret = ReadMifare4K(startSector, endSector, buffer);
        }
        else if(tagType == TAG_ICODE_SLI) {
            ret = ReadICodeSli(startSector, endSector, buffer);
        }
        else if(tagType == TAG_ICODE_SLIL) {
            ret = ReadICodeSlil(startSector, endSector, buffer);
        }
        else if(tagType == TAG_ICODE_SLIS) {
            ret = ReadICodeSlis(startSector, endSector, buffer);
        }
        else if(tagType == TAG_IT_HFIPLUSINLAY) {
            ret = ReadHfiPlusInlay(startSector, endSector, buffer);
        }
        else if(tagType == TAG_IT_HFIPLUSCHIP) {
            ret = ReadHfiPlusChip(startSector, endSector, buffer);
        }
        else if(tagType == TAG_IT_HFISTD) {
            ret = ReadHfiStd(startSector, endSector, buffer);
        }
        else if(tagType == TAG_IT_HFIPRO) {
            ret = ReadHfiPro(startSector, endSector, buffer);
        }
        else if(tagType == TAG_LRI64) {
            ret = ReadLri64(startSector, endSector, buffer);
        }
        else if(tagType == TAG_LRI2K) {
            ret = ReadLri2K(startSector, endSector, buffer);
        }
        else {
            ret = -1;
        }

        // Send command to DeviceManager to unset the raw mode.
        try {
            obsaraService.setRawMode(false);
        }
        catch(RemoteException ex) {
            return -101;
        }
        return ret;
    }

    /**
    * Writes data to a tag.
    * The writing is done synchronously.
    * @param tagType type of the tag, one of the TAG_* constants except
    * TAG_ANY and TAG_NOT_SUPPORTED.
    * @param startSector first sector index to write.
    * @param length length of the data to write.
    * length <= 256
    * @param buffer byte array containing the data to write.
    * @return 0 if the operation was successfully executed, otherwise it is
    * a negative error code.
    */
    public int WriteTagData(int tagType, byte startSector, int length, byte[] buffer){
        int ret=0, i, size;

        if(length > 256) return -2;

        // Fill buffer with zeros.
        for(i=0; i < INPUTARRAYSIZE; i++) {
            tempBuffer[i]=(byte)0;
        }
        if(tagType == TAG_MIFARE_ULTRALIGHT) {
            if( (startSector > 15)
                || (startSector * 4 + length > 64) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x01;
            tempBuffer[7]=(byte)0x01;
        }
        else if(tagType == TAG_MIFARE_1K) {
            if( (startSector > 15)
                || (startSector * 48 + length > 768) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x01;
            tempBuffer[7]=(byte)0x02;
        }
        else if(tagType == TAG_MIFARE_4K) {
            if(startSector > 39) {
                return -2;
            }
            size=0;
            for(i=0; i < startSector; i++) {
                if(i < 32) {
                    size+=48;
                }
                else{
                    size+=240;
                }
            }
            if(size+length > 3456) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x01;
            tempBuffer[7]=(byte)3;
        }
        else if(tagType == TAG_ICODE_SLI) {
            if( (startSector > 27)
                || (startSector * 4 + length > 112) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x04;
            tempBuffer[7]=(byte)7;
        }
        else if(tagType == TAG_ICODE_SLIL) {
            if( (startSector > 7)
                || (startSector * 4 + length > 32) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x04;
            tempBuffer[7]=(byte)8;
        }
        else if(tagType == TAG_ICODE_SLIS) {
            if( (startSector > 39)
                || (startSector * 4 + length > 160) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x04;
            tempBuffer[7]=(byte)9;
        }
        else if(tagType == TAG_IT_HFIPLUSINLAY) {
            if( (startSector > 63)
                || (startSector * 4 + length > 256) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x04;
            tempBuffer[7]=(byte)11;
        }
        else if(tagType == TAG_IT_HFIPLUSCHIP) {
            if( (startSector > 63)
                || (startSector * 4 + length > 256) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x04;
            tempBuffer[7]=(byte)12;
        }
        else if(tagType == TAG_IT_HFISTD) {
            if( (startSector > 10)
                || (startSector * 4 + length > 44) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x04;
            tempBuffer[7]=(byte)13;
        }
        else if(tagType == TAG_IT_HFIPRO) {
            if( (startSector > 11)
                || (startSector * 4 + length > 48) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x04;
            tempBuffer[7]=(byte)14;
        }
        else if(tagType == TAG_LRI64) {
            if( (startSector > 13)
                || (startSector + length > 14) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x04;
            tempBuffer[7]=(byte)16;
        }
        else if(tagType == TAG_LRI2K) {
            if( (startSector > 63)
                || (startSector * 4 + length > 256) ) {
                return -2;
            }
            tempBuffer[4]=(byte)0;
            tempBuffer[5]=(byte)0x04;
            tempBuffer[7]=(byte)20;
        }
        else {
            return -1;
        }

        // Build the output frame.
        // Header
        tempBuffer[0]=(byte)0xDE;
        tempBuffer[1]=(byte)((8 + length) / 256);
        tempBuffer[2]=(byte)((8 + length) % 256);
        tempBuffer[3] = (byte)0x82;

        tempBuffer[6] = (byte)0;

        // Start sector and data length.
        tempBuffer[8]=startSector;
        tempBuffer[9]=(byte)(length/256);
        tempBuffer[10]=(byte)(length%256);

        // Copy data to write.
        System.arraycopy(buffer, 0, tempBuffer, 11, length);

        // Empty reception buffer.
        while(read(new byte[100], 0, 100, 100) > 0);

        // Send command to DeviceManager to set the raw mode.
        try {
            obsaraService.setRawMode(true);
        }
        catch(RemoteException ex) {
            return -100;
        }

        // Write data.
        ret = 0;
        if( (write(tempBuffer, 11 + length) < 0)   // Send request.
            || (read(tempBuffer, 0, 5, 30000) != 5) // Wait for the answer.
            || (tempBuffer[0] != (byte)0xDE)        // Check header.
            || (tempBuffer[1] != (byte)0x00)        // Check header.
            || (tempBuffer[2] != (byte)0x02)        // Check header.
            || (tempBuffer[3] != (byte)0x82)        // Check header.
            || (tempBuffer[4] != (byte)0x01)  ) {   // Check status.
            ret = -3;
        }

        // Send command to DeviceManager to unset the raw mode.
        try {
            obsaraService.setRawMode(false);
        }
        catch(RemoteException ex) {
            return -101;
        }
        return ret;
    }

    // Read first tag whatever its type.
    // Returns the type of the tag, or TAG_NOT_SUPPORTED on any failure.
    private int ReadAny(byte[] byteOutput){
        int type=TAG_NOT_SUPPORTED;
        byte idLength=0;

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0;
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)0; // Tag type, any.
        tempBuffer[8] = (byte)0;
        tempBuffer[9] = (byte)0;
        if(write(tempBuffer, 10) < 0){
            type = -2;
        }
        else if(read(tempBuffer, 80, 3, 5000) != 3){
            type = -3;
        }
        else if( (tempBuffer[80] != (byte)0) // Check status.
            || ( (tempBuffer[81] != (byte)1) // Check tag family, mifare.
                && (tempBuffer[81] != (byte)4) // Check tag family, icode.
                ) ) {
            type = -4;
        }
        else {
            idLength=tempBuffer[82];
            tempBuffer[0]=idLength;
            if(read(tempBuffer, 1, idLength, 30000)!=idLength) { // Tag ID.
                type = -5;
            }
            else if(read(tempBuffer, idLength+1, 1, 30000)!=1){ // Tag subtype.
                type = -6;
            }
            else if( (tempBuffer[80] == (byte)0) // Check status.
                && (tempBuffer[81] == (byte)1) ) { // Mifare family.
                if(tempBuffer[1+idLength] == (byte)1){ // Check tag type, mifare ultralight.
                    read(tempBuffer, idLength+2, 10, 5000);
                    type = TAG_MIFARE_ULTRALIGHT;
                }
                else if(tempBuffer[1+idLength] == (byte)2){ // Check tag type, mifare 1K.
                    read(tempBuffer, idLength+2, 59, 5000);
                    type = TAG_MIFARE_1K;
                }
                else if(tempBuffer[1+idLength] == (byte)3){ // Check tag type, mifare 4K.
                    read(tempBuffer, idLength+2, 59, 5000);
                    type = TAG_MIFARE_4K;
                }
                else{
                    type = -7;
                }
            }
            else if( (tempBuffer[80] == (byte)0) // Check status.
                && (tempBuffer[81] == (byte)4) ) { // Icode family.
                if(tempBuffer[1+idLength] == (byte)7){ // Check tag type, icode sli.
                    read(tempBuffer, idLength+2, 10, 5000);
                    type = TAG_ICODE_SLI;
                }
                else if(tempBuffer[1+idLength] == (byte)8){ // Check tag type, icode slil.
                    read(tempBuffer, idLength+2, 10, 5000);
                    type = TAG_ICODE_SLIL;
                }
                else if(tempBuffer[1+idLength] == (byte)9){ // Check tag type, icode slis.
                    read(tempBuffer, idLength+2, 10, 5000);
                    type = TAG_ICODE_SLIS;
                }
                else if(tempBuffer[1+idLength] == (byte)0x0b){ // Check tag type, it hfi plus inlay.
                    read(tempBuffer, idLength+2, 10, 5000);
                    type = TAG_IT_HFIPLUSINLAY;
                }
                else if(tempBuffer[1+idLength] == (byte)0x0c){ // Check tag type, it hfi plus chip.
                    read(tempBuffer, idLength+2, 10, 5000);
                    type = TAG_IT_HFIPLUSCHIP;
                }
                else if(tempBuffer[1+idLength] == (byte)0x0d){ // Check tag type, it hfi std.
                    read(tempBuffer, idLength+2, 10, 5000);
                    type = TAG_IT_HFISTD;
                }
                else if(tempBuffer[1+idLength] == (byte)0x0e){ // Check tag type, it hfi pro.
                    read(tempBuffer, idLength+2, 10, 5000);
                    type = TAG_IT_HFIPRO;
                }
                else if(tempBuffer[1+idLength] == (byte)0x10){ // Check tag type, lri 64.
                    read(tempBuffer, idLength+2, 7, 5000);
                    type = TAG_LRI64;
                }
                else if(tempBuffer[1+idLength] == (byte)0x14){ // Check tag type, lri 2k.
                    read(tempBuffer, idLength+2, 10, 5000);
                    type = TAG_LRI2K;
                }
                else{
                    type = -8;
                }
            }
            else{
                type = -9;
            }
        }
        if(type > 0){
            System.arraycopy(tempBuffer, 0, byteOutput, 0, idLength+1);
            return type;
        }
        else{
            // Empty reception buffer.
            read(tempBuffer, 0, 100, 5000);
            return TAG_NOT_SUPPORTED;
        }
    }

    // Read sectors startSector to stopSector (0 to 15) of a MifareUltralight.
    private int ReadMifareUltralight(byte startSector, byte stopSector, byte[] byteOutput){
        int ret = 0;
        byte i;
        byte idLength=0;

        if( (startSector > 15)
            || ( (stopSector > 15) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 15;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)1; // Tag type, MifareUltralight.
        tempBuffer[8] = startSector; // Start sector.
        tempBuffer[9] = (byte)15; // Stop sector.
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)1) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 1) ){ // Check tag type.
                ret = -5;
            }
            else if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                || (tempBuffer[0] == (byte)0xDE) // Header.
                && (tempBuffer[1] == (byte)0x00) // Length msb.
                && (tempBuffer[2] == (byte)0x02) // Length lsb.
                && (tempBuffer[3] == (byte)0x81) // Subcommand.
                && (tempBuffer[4] == (byte)0x00) // No result.
                ) {
                ret = -6;
            }
            else{
                if(read(tempBuffer, 5, 75, 30000) <= 0){ // Could not read data.
                    ret = -7;
                }
                else{
                    for(i=0; i <= stopSector-startSector; i++) {
                        System.arraycopy(tempBuffer, 5*i+1, byteOutput, i*4+idLength+1, 4);
                    }

                    // Empty reception buffer.
                    read(tempBuffer, 0, 5, 5000);
                }
            }
        }

        return ret;
    }

    // Read sectors startSector to stopSector (0 to 15) of a Mifare1K.
    private int ReadMifare1K(byte startSector, byte stopSector, byte[] byteOutput){
        int i, ret = 0;
        byte idLength=0;

        if( (startSector > 15)
            || ( (stopSector > 15) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 15;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)2; // Tag type, Mifare1K.
        tempBuffer[8] = startSector;
        tempBuffer[9] = stopSector;
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)1) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 2) ){ // Check tag type.
                ret = -5;
            }
            else{
                for(i=0; i <= stopSector-startSector; i++) {
                    if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                        || (tempBuffer[0] == (byte)0xDE) // Header.
                        && (tempBuffer[1] == (byte)0x00) // Length msb.
                        && (tempBuffer[2] == (byte)0x02) // Length lsb.
                        && (tempBuffer[3] == (byte)0x81) // Subcommand.
                        && (tempBuffer[4] == (byte)0x00) // No result.
                        ){
                        ret = -6;
                        break;
                    }
                    else if(read(tempBuffer, 5, 49, 1000) != 49){ // Sector data.
                        ret = -7;
                        break;
                    }
                    for(int j=0; j < 3; j++) {
                        System.arraycopy(tempBuffer, 18*j+2, byteOutput, i*48+idLength+1+16*j, 16);
                    }
                }

                // Empty reception buffer.
                read(tempBuffer, 0, 5, 5000);
            }
        }

        return ret;
    }

    // Read sectors startSector to stopSector (0 to 39) of a Mifare4K.
    private int ReadMifare4K(byte startSector, byte stopSector, byte[] byteOutput){
        int i, ret = 0;
        byte idLength=0;
        int sectors48 = 0; // Number of 48-byte sectors (0 to 31) to read.
        int sectors240 = 0; // Number of 240-byte sectors (32 to 39) to read.

        if( (startSector > 39)
            || ( (stopSector > 39) && (stopSector != -1)) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 39;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)3; // Tag type, Mifare4K.
        tempBuffer[8] = startSector;
        tempBuffer[9] = stopSector;

        if(startSector < 32){
            sectors48 = Math.min(stopSector, 31) - startSector + 1;
        }
        if(stopSector > 31){
            if(stopSector == 39){
                sectors240 = 8;
            }
            else{
                sectors240 = stopSector-31;
            }
            if(startSector > 32){
                sectors240 += 32 - startSector;
            }
        }
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)1) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 3) ){ // Check tag type.
                ret = -5;
            }
            else{
                for(i=0; i < sectors48 ; i++) {
                    if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                        || (tempBuffer[0] == (byte)0xDE) // Header.
                        && (tempBuffer[1] == (byte)0x00) // Length msb.
                        && (tempBuffer[2] == (byte)0x02) // Length lsb.
                        && (tempBuffer[3] == (byte)0x81) // Subcommand.
                        && (tempBuffer[4] == (byte)0x00) // No result.
                        ){
                        ret = -6;
                        break;
                    }
                    else if(read(tempBuffer, 5, 49, 1000) != 49){ // Sector data.
                        ret = -7;
                        break;
                    }
                    for(int j=0; j < 3; j++) {
                        System.arraycopy(tempBuffer, 18*j+2, byteOutput, i*48+idLength+1+16*j, 16);
                    }
                }
                for(i=0; i < sectors240 ; i++) {
                    if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                        || (tempBuffer[0] == (byte)0xDE) // Header.
                        && (tempBuffer[1] == (byte)0x00) // Length msb.
                        && (tempBuffer[2] == (byte)0x02) // Length lsb.
                        && tempBuffer[3] == (byte)0x81 // Subcommand.
                        && tempBuffer[4] == (byte)0x00 // No result.
                        ){
                        ret = -8;
                        break;
                    }
                    else if(read(tempBuffer, 5, 265, 3000) != 265){ // Sector data.
                        ret = -9;
                        break;
                    }
                    for(int j=0; j < 15; j++) {
                        System.arraycopy(tempBuffer, 18*j+2, byteOutput, sectors48*48+i*240+idLength+1+16*j, 16);
                    }
                }

                // Empty reception buffer.
                read(tempBuffer, 0, 5, 5000);
            }
        }

        return ret;
    }

    // Read sectors startSector to stopSector (0 to 27) of a IcodeSli.
    private int ReadICodeSli(byte startSector, byte stopSector, byte[] byteOutput){
        int i, ret = 0;
        byte idLength=0;

        if( (startSector > 27)
            || ( (stopSector > 27) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 27;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0x04; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)7; // Tag type, ICodeSli.
        tempBuffer[8] = (byte)0;
        tempBuffer[9] = (byte)0xff;
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)0x04) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 0x07) ) { // Check tag type.
                ret = -5;
            }
            else{
                if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                    || (tempBuffer[0] == (byte)0xDE) // Header.
                    && (tempBuffer[1] == (byte)0x00) // Length msb.
                    && (tempBuffer[2] == (byte)0x02) // Length lsb.
                    && tempBuffer[3] == (byte)0x81 // Subcommand.
                    && tempBuffer[4] == (byte)0x00 // No result.
                    ){
                    ret = -6;
                }
                else if(read(tempBuffer, 5, 135, 1000) != 135){ // Block data.
                    ret = -7;
                }
                else{
                    boolean closingAnswerRead=false; // Set when the final 5-byte answer has already been read.
                    if( (ret = read(tempBuffer, 140, 28, 1000) ) != 28){ // Blocks are 5 bytes long.
                        if(ret==5){
                            closingAnswerRead=true;
                        }
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*5+1, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    else{ // Blocks are 6 bytes long.
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*6+2, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    ret=0;
                    if(!closingAnswerRead){
                        // Empty reception buffer.
                        read(tempBuffer, 0, 5, 5000);
                    }
                }
            }
        }
        return ret;
    }

    // Read sectors startSector to stopSector (0 to 7) of IcodeSlil.
    private int ReadICodeSlil(byte startSector, byte stopSector, byte[] byteOutput){
        int i, ret = 0;
        byte idLength=0;

        if( (startSector > 7)
            || ( (stopSector > 7) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 7;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0x04; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)8; // Tag type, ICodeSlil.
        tempBuffer[8] = (byte)0;
        tempBuffer[9] = (byte)0xff;
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)0x04) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 8) ) { // Check tag type.
                ret = -5;
            }
            else{
                if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                    || (tempBuffer[0] == (byte)0xDE) // Header.
                    && (tempBuffer[1] == (byte)0x00) // Length msb.
                    && (tempBuffer[2] == (byte)0x02) // Length lsb.
                    && tempBuffer[3] == (byte)0x81 // Subcommand.
                    && tempBuffer[4] == (byte)0x00 // No result.
                    ){
                    ret = -6;
                }
                else if(read(tempBuffer, 5, 35, 1000) != 35){ // Block data.
                    ret = -7;
                }
                else{
                    boolean closingAnswerRead=false; // Set when the final 5-byte answer has already been read.
                    if( (ret = read(tempBuffer, 40, 8, 1000) ) != 8){ // Blocks are 5 bytes long.
                        if(ret==5){
                            closingAnswerRead=true;
                        }
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*5+1, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    else{ // Blocks are 6 bytes long.
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*6+2, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    ret=0;
                    if(!closingAnswerRead){
                        // Empty reception buffer.
                        read(tempBuffer, 0, 5, 5000);
                    }
                }
            }
        }
        return ret;
    }

    // Read sectors startSector to stopSector (0 to 39) of IcodeSlis.
    private int ReadICodeSlis(byte startSector, byte stopSector, byte[] byteOutput){
        int i, ret = 0;
        byte idLength=0;

        if( (startSector > 39)
            || ( (stopSector > 39) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 39;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0x04; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)9; // Tag type, ICodeSlis.
        tempBuffer[8] = (byte)0;
        tempBuffer[9] = (byte)0xff;
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)0x04) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 9) ) { // Check tag type.
                ret = -5;
            }
            else{
                if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                    || (tempBuffer[0] == (byte)0xDE) // Header.
                    && (tempBuffer[1] == (byte)0x00) // Length msb.
                    && (tempBuffer[2] == (byte)0x02) // Length lsb.
                    && tempBuffer[3] == (byte)0x81 // Subcommand.
                    && tempBuffer[4] == (byte)0x00 // No result.
                    ){
                    ret = -6;
                }
                else if(read(tempBuffer, 5, 195, 1000) != 195){ // Block data.
                    ret = -7;
                }
                else{
                    boolean closingAnswerRead=false; // Set when the final 5-byte answer has already been read.
                    if( (ret = read(tempBuffer, 200, 40, 1000) ) != 40){ // Blocks are 5 bytes long.
                        if(ret==5){
                            closingAnswerRead=true;
                        }
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*5+1, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    else{ // Blocks are 6 bytes long.
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*6+2, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    ret=0;
                    if(!closingAnswerRead){
                        // Empty reception buffer.
                        read(tempBuffer, 0, 5, 5000);
                    }
                }
            }
        }
        return ret;
    }

    // Read sectors startSector to stopSector (0 to 63) of It Hfi Plus Inlay.
    private int ReadHfiPlusInlay(byte startSector, byte stopSector, byte[] byteOutput){
        int i, ret = 0;
        byte idLength=0;

        if( (startSector > 63)
            || ( (stopSector > 63) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 63;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0x04; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)11; // Tag type, HfiPlusInlay.
        tempBuffer[8] = (byte)0;
        tempBuffer[9] = (byte)0xff;
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)0x04) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 11) ) { // Check tag type.
                ret = -5;
            }
            else{
                if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                    || (tempBuffer[0] == (byte)0xDE) // Header.
                    && (tempBuffer[1] == (byte)0x00) // Length msb.
                    && (tempBuffer[2] == (byte)0x02) // Length lsb.
                    && tempBuffer[3] == (byte)0x81 // Subcommand.
                    && tempBuffer[4] == (byte)0x00 // No result.
                    ){
                    ret = -6;
                }
                else if(read(tempBuffer, 5, 315, 1000) != 315){ // Block data.
                    ret = -7;
                }
                else{
                    boolean closingAnswerRead=false; // Set when the final 5-byte answer has already been read.
                    if( (ret = read(tempBuffer, 320, 64, 1000) ) != 64){ // Blocks are 5 bytes long.
                        if(ret==5){
                            closingAnswerRead=true;
                        }
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*5+1, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    else{ // Blocks are 6 bytes long.
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*6+2, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    ret=0;
                    if(!closingAnswerRead){
                        // Empty reception buffer.
                        read(tempBuffer, 0, 5, 5000);
                    }
                }
            }
        }
        return ret;
    }

    // Read sectors startSector to stopSector (0 to 63) of It Hfi Plus Chip.
    private int ReadHfiPlusChip(byte startSector, byte stopSector, byte[] byteOutput){
        int i, ret = 0;
        byte idLength=0;

        if( (startSector > 63)
            || ( (stopSector > 63) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 63;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0x04; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)12; // Tag type, HfiPlusChip.
        tempBuffer[8] = (byte)0;
        tempBuffer[9] = (byte)0xff;
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)0x04) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 12) ) { // Check tag type.
                ret = -5;
            }
            else{
                if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                    || (tempBuffer[0] == (byte)0xDE) // Header.
                    && (tempBuffer[1] == (byte)0x00) // Length msb.
                    && (tempBuffer[2] == (byte)0x02) // Length lsb.
                    && tempBuffer[3] == (byte)0x81 // Subcommand.
                    && tempBuffer[4] == (byte)0x00 // No result.
                    ){
                    ret = -6;
                }
                else if(read(tempBuffer, 5, 315, 1000) != 315){ // Block data.
                    ret = -7;
                }
                else{
                    boolean closingAnswerRead=false; // Set when the final 5-byte answer has already been read.
                    if( (ret = read(tempBuffer, 320, 64, 1000) ) != 64){ // Blocks are 5 bytes long.
                        if(ret==5){
                            closingAnswerRead=true;
                        }
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*5+1, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    else{ // Blocks are 6 bytes long.
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*6+2, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    ret=0;
                    if(!closingAnswerRead){
                        // Empty reception buffer.
                        read(tempBuffer, 0, 5, 5000);
                    }
                }
            }
        }
        return ret;
    }

    // Read sectors startSector to stopSector (0 to 10) of It Hfi Std.
    private int ReadHfiStd(byte startSector, byte stopSector, byte[] byteOutput){
        int i, ret = 0;
        byte idLength=0;

        if( (startSector > 10)
            || ( (stopSector > 10) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 10;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0x04; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)13; // Tag type, HfiStd.
        tempBuffer[8] = (byte)0;
        tempBuffer[9] = (byte)0xff;
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)0x04) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 13) ) { // Check tag type.
                ret = -5;
            }
            else{
                if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                    || (tempBuffer[0] == (byte)0xDE) // Header.
                    && (tempBuffer[1] == (byte)0x00) // Length msb.
                    && (tempBuffer[2] == (byte)0x02) // Length lsb.
                    && tempBuffer[3] == (byte)0x81 // Subcommand.
                    && tempBuffer[4] == (byte)0x00 // No result.
                    ){
                    ret = -6;
                }
                else if(read(tempBuffer, 5, 50, 1000) != 50){ // Block data.
                    ret = -7;
                }
                else{
                    boolean closingAnswerRead=false; // Set when the final 5-byte answer has already been read.
                    if( (ret = read(tempBuffer, 55, 11, 1000) ) != 11){ // Blocks are 5 bytes long.
                        if(ret==5){
                            closingAnswerRead=true;
                        }
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*5+1, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    else{ // Blocks are 6 bytes long.
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*6+2, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    ret=0;
                    if(!closingAnswerRead){
                        // Empty reception buffer.
                        read(tempBuffer, 0, 5, 5000);
                    }
                }
            }
        }
        return ret;
    }

    // Read sectors startSector to stopSector (0 to 11) of It Hfi Pro.
    private int ReadHfiPro(byte startSector, byte stopSector, byte[] byteOutput){
        int i, ret = 0;
        byte idLength=0;

        if( (startSector > 11)
            || ( (stopSector > 11) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 11;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0x04; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)14; // Tag type, HfiPro.
        tempBuffer[8] = (byte)0;
        tempBuffer[9] = (byte)0xff;
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)0x04) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 14) ) { // Check tag type.
                ret = -5;
            }
            else{
                if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                    || (tempBuffer[0] == (byte)0xDE) // Header.
                    && (tempBuffer[1] == (byte)0x00) // Length msb.
                    && (tempBuffer[2] == (byte)0x02) // Length lsb.
                    && tempBuffer[3] == (byte)0x81 // Subcommand.
                    && tempBuffer[4] == (byte)0x00 // No result.
                    ){
                    ret = -6;
                }
                else if(read(tempBuffer, 5, 55, 1000) != 55){ // Block data.
                    ret = -7;
                }
                else{
                    boolean closingAnswerRead=false; // Set when the final 5-byte answer has already been read.
                    if( (ret = read(tempBuffer, 60, 12, 1000) ) != 12){ // Blocks are 5 bytes long.
                        if(ret==5){
                            closingAnswerRead=true;
                        }
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*5+1, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    else{ // Blocks are 6 bytes long.
                        for(i=startSector; i <= stopSector; i++) {
                            System.arraycopy(tempBuffer, i*6+2, byteOutput, (i-startSector)*4+idLength+1, 4);
                        }
                    }
                    ret=0;
                    if(!closingAnswerRead){
                        // Empty reception buffer.
                        read(tempBuffer, 0, 5, 5000);
                    }
                }
            }
        }
        return ret;
    }

    // Read sectors startSector to stopSector (0 to 13) of It Lri 64.
    private int ReadLri64(byte startSector, byte stopSector, byte[] byteOutput){
        int ret = 0;
        byte i;
        byte idLength=0;

        if( (startSector > 13)
            || ( (stopSector > 13) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 13;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0;
        tempBuffer[6] = (byte)30;
        tempBuffer[7] = (byte)16; // Tag type, Lri64.
        tempBuffer[8] = (byte)0;
        tempBuffer[9] = (byte)0xff;
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)0x04) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 16) ) { // Check tag type.
                ret = -5;
            }
            else{
                if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                    || (tempBuffer[0] == (byte)0xDE) // Header.
                    && (tempBuffer[1] == (byte)0x00) // Length msb.
                    && (tempBuffer[2] == (byte)0x02) // Length lsb.
                    && tempBuffer[3] == (byte)0x81 // Subcommand.
                    && tempBuffer[4] == (byte)0x00 // No result.
                    ){
                    ret = -6;
                }
                else if(read(tempBuffer, 5, 23, 30000) <= 0){ // Block data.
                    ret = -7;
                }
                else{
                    for(i=startSector; i <= stopSector; i++) {
                        byteOutput[idLength+1+i-startSector] = tempBuffer[2*i+1];
                    }
                    // Empty reception buffer.
                    read(tempBuffer, 0, 5, 5000);
                }
            }
        }

        return ret;
    }

    // Read sectors startSector to stopSector (0 to 63) of It Lri 2K.
    private int ReadLri2K(byte startSector, byte stopSector, byte[] byteOutput){
        int i, ret = 0;
        byte idLength=0;

        if( (startSector > 63)
            || ( (stopSector > 63) && (stopSector != -1) ) ) {
            return -1;
        }
        if(stopSector == -1) {
            stopSector = 63;
        }

        tempBuffer[0] = (byte)0xDE;
        tempBuffer[1] = (byte)0;  // length MPoFH
        tempBuffer[2] = (byte)7;  // length LPoFH
        tempBuffer[3] = (byte)0x81; // subcommand
        tempBuffer[4] = (byte)0;
        tempBuffer[5] = (byte)0x04; // Tag family.
        tempBuffer[6] = (byte)0;
        tempBuffer[7] = (byte)20; // Tag type, Lri2K.
        tempBuffer[8] = (byte)0;
        tempBuffer[9] = (byte)0xff;
        if(write(tempBuffer, 10) < 0){
            ret = -2;
        }
        else if( (read(tempBuffer, 0, 3, 30000) != 3)
            || (tempBuffer[0] != (byte)0) // Check status.
            || (tempBuffer[1] != (byte)0x04) ) { // Check tag family.
            ret = -3;
        }
        else{
            idLength=tempBuffer[2];
            byteOutput[0]=idLength;
            if(read(byteOutput, 1, idLength, 30000)!=idLength){ // Tag ID.
                ret = -4;
            }
            else if( (read(tempBuffer, 0, 1, 30000) != 1) // Tag type.
                || (tempBuffer[0] != 20) ) { // Check tag type.
                ret = -5;
            }
            else{
                if( (read(tempBuffer, 0, 5, 30000) != 5) // Answer header.
                    || (tempBuffer[0] == (byte)0xDE) // Header.
                    && (tempBuffer[1] == (byte)0x00) // Length msb.
                    && (tempBuffer[2] == (byte)0x02) // Length lsb.
                    && tempBuffer[3] == (byte)0x81 // Subcommand.
                    && tempBuffer[4] == (byte)0x00 // No result.
                    ){
                    ret = -6;
                }
                else if(read(tempBuffer, 5, 315, 1000) == 315){ // Block data.
                    for(i=startSector; i <= stopSector; i++) {
                        System.arraycopy(tempBuffer, i*5+1, byteOutput, (i-startSector)*4+idLength+1, 4);
                    }
                    // Empty reception buffer.
                    read(tempBuffer, 0, 5, 5000);
                }
                else{
                    ret = -7;
                }
            }
        }

        return ret;
    }

    /**
    * Puts received data into reception buffer.
    * The data received while raw mode is activated must be passed to this
    * function to allow the reading and writing of tags.
    *
    * @param receivedData byte array containing the data received.
    */
    public void onReceivedData(byte[] receivedData){
        synchronized(this) {
            putBytes(receivedData, receivedData.length);
        }
    }

    // Waits and reads dataRequested bytes from reception buffer.
    private int read(byte[] byteOutput, int startIndex, int dataRequested, int timeOut) {
        // Wait for timeOut, or until interrupted, to accumulate data.
        int ret, sizeread;
        long origTime = System.currentTimeMillis();

        if( (dataRequested < 0)
            || (startIndex < 0)
            || (startIndex >= byteOutput.length)
            || (dataRequested > byteOutput.length - startIndex) ) {
            return 0;
        }

        do{
            if(bufferedDataSize >= dataRequested){
                break;
            }
            if(System.currentTimeMillis() >= origTime + timeOut){
                break;
            }
            try{
                Thread.sleep(200);
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            }
        } while(true);

        // Read buffer.
        synchronized(this) {
            if (bufferedDataSize == 0) {
                ret = -1;
            }
            else {
                sizeread=Math.min(bufferedDataSize, dataRequested);

                if(sizeread>1) {
                    getBytes(byteOutput, startIndex, sizeread);
                }
                else {
                    byteOutput[startIndex]=getByte();
                }
                ret = sizeread;
            }
        }
        return ret;
    }

    // Writes data to RFID reader.
    private int write(byte[] byteInput, int size) {
        try {
            return obsaraService.rawWrite(byteInput, 0, size);
        }
        catch(RemoteException ex) {
            return -3;
        }
    }

    // Puts data to the global input buffer.
    private void putBytes(byte[] input, int size) {
        if(size <= receptionBuffer.length - bufferedDataSize) {
            System.arraycopy(input, 0, receptionBuffer, bufferedDataSize, size);
            bufferedDataSize += size;
        }
    }

    // Get a byte from global input buffer.
    private byte getByte() {
        byte c = receptionBuffer[0];
        bufferedDataSize--;
        System.arraycopy(receptionBuffer, 1, receptionBuffer, 0, bufferedDataSize);
        return c;
    }

    // Get bytes from global input buffer.
    private void getBytes(byte[] output, int outputStartIndex, int size) {
        System.arraycopy(receptionBuffer, 0, output, outputStartIndex, size);
        bufferedDataSize -= size;
        System.arraycopy(receptionBuffer, size, receptionBuffer, 0, bufferedDataSize);
    }
}
