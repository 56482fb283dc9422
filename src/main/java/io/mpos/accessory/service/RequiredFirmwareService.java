/*
 * Downloads the firmware a reader requires from readers/{accessoryId}/requiredFirmware without
 * keeping the whole response in memory. execute opens its own HTTPS connection with the inherited
 * URL and headers. splitDataField then streams the firmware value into a temp file in the cache
 * directory and collects the rest of the JSON in memory. That rest is parsed into the
 * accessory-services DTO, and the temp file is registered with CacheHelper. The result or the
 * error goes directly to callback2.
 */
package io.mpos.accessory.service;

import io.mpos.backend.http.BackendRequest;
import io.mpos.backend.http.MerchantAuthenticatedRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.CacheHelper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhiteListReaderRequiredEntitiesFileDTO;
import io.mpos.specs.helper.ByteHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class RequiredFirmwareService extends MerchantAuthenticatedRequest implements ResponseCallback<String>{

	/**
	 * The caller's callback. execute reports the parsed DTO, or an error, to it.
	 */
	ResponseCallback<BackendAccessoryServicesResponseDTO> callback2;
    File cacheDirectory;

    public RequiredFirmwareService(DeviceInformation deviceInformation,
                                 ResponseCallback callback,
                                 ProviderMode providerMode,
                                 ProviderOptions providerOptions,
                                 String accessoryId

    ) {
       // super receives no callback, and the inherited callback is then set to this object. The
       // caller's callback is kept separately in callback2.
       super(deviceInformation, null, providerMode, providerOptions);
       this.callback = this;
       setPath("readers/" + accessoryId + "/requiredFirmware");
        this.callback2 = callback;
        this.accessoryId = accessoryId;
        this.cacheDirectory = deviceInformation.getCacheDirectory();
	}

	@Override
	public void onError(BackendRequest request, MposError mError) {

	}

	@Override
	public void onResponse(BackendRequest request, String result) {
    }

	/**
	 * Streams the base64 firmware value of the "data" field that follows "OS-V" into firmware,
	 * everything else of the response into rest.
	 */
	void splitDataField(
			InputStream is,
			OutputStream firmware,
			OutputStream rest
	) throws IOException{
		byte[] DATA = new byte[] {0x22,0x64,0x61,0x74,0x61,0x22,0x3a};
		byte[] OS = new byte[] {0x4f,0x53,0x2d,0x56};
		
		// The scan runs in order. OS must be found before DATA is searched for. After DATA, every
		// byte goes to firmware until the first 0x22 byte ends the value.
		boolean foundOS = false;
		boolean foundDATA = false;
		boolean done = false;
		int len;
        byte[] buf = new byte[1024];
        int i;
        int i2;
        int totalRead=0;
        PushbackInputStream pis = new PushbackInputStream(is, DATA.length);
        while((len = pis.read(buf)) != -1) {
        	
        	totalRead+=len;
        	// Zeroes the unused end of buf. The searches get the whole array, so this stops them
        	// from matching stale bytes left by an earlier, longer read.
        	Arrays.fill(buf, len, buf.length, (byte)0);
        	i2=0;
        	if (!foundOS&&!foundDATA){
        		i = ByteHelper.find(buf, OS, 0);
        		if (i > -1){
        			foundOS = true;
        			i2=i;
        		}
        	}
        	if (foundOS&&!foundDATA){
        		i = ByteHelper.find(buf, DATA, i2);
        		// At least one byte must follow the marker inside this read. If the marker ends
        		// exactly at the end of the chunk, the held-back tail carries it into the next
        		// read instead.
        		if (i > -1 && i + DATA.length < len){
        			foundDATA = true;
        			// Example: with the marker at i = 100 and DATA.length = 7, rest gets bytes
        			// 0..107, which is the marker plus the one byte after it. Firmware gets bytes
        			// 108 up to len.
        			rest.write(buf, 0, DATA.length+i+1);
        			firmware.write(buf, i+DATA.length+1, len-i-DATA.length-1);
        			int skipped = i + (DATA.length + 10);
        			continue;
        		}
        	}
        	
        	if (foundOS&&foundDATA&&!done){
        		// i2 is always 0 in this branch, so the whole chunk is searched. Bytes before the
        		// 0x22 end the firmware value, and the 0x22 and everything after it go to rest.
        		i = ByteHelper.find(buf, (byte)0x22, i2);
        		if (i > -1){
            		firmware.write(buf,0,i);
            		rest.write(buf,i,len-i);
            		done = true;
        		}
        		if (!done){
        			firmware.write(buf,0,len);
        		}
        	} else{
        		if (!foundDATA && len > DATA.length){
        			// Hold back the tail so a marker split across reads is found in the next chunk.
        			len -= DATA.length;
        			pis.unread(buf, len, DATA.length);
        		}
        		rest.write(buf,0,len);
        	}
        }
	}
	
	@Override
	public void execute() {
		try {
			// The connection is opened here, with the inherited URL and headers, so that the
			// response body can be consumed as a stream.
			String completeUrl = getUrl();
			HttpsURLConnection conn;
			
			conn = (HttpsURLConnection) new URL(completeUrl).openConnection();
			Map<String, String> headers = getHeaders();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
		    File temp = File.createTempFile("firmware_base64", null, cacheDirectory);
            FileOutputStream fos = new FileOutputStream(temp); //open stream
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
            boolean cached = false;
            try {
            // bos must be closed before the file is cached so that the buffered firmware bytes
            // reach the disk.
            splitDataField(is, bos, baos);
            bos.close();
            is.close();
            BackendObjectMapper mapper = new BackendObjectMapper();
            BackendAccessoryServicesResponseDTO dto = mapper.readValue(baos.toString(), BackendAccessoryServicesResponseDTO.class);
			// Only the first file key that contains "os-v" in any case gets the temp file. If none
			// matches, the temp file is deleted.
			for (Map.Entry<String, BackendWhiteListReaderRequiredEntitiesFileDTO> file : dto.getData().getFiles().entrySet()){
    				if (file.getKey().toLowerCase().contains("os-v")){
    					CacheHelper.getInstance().addCachedFile(file.getKey(),temp);
    					cached = true;
    					break;
    				}

    			}
			// This call is inside the try block. If callback2 itself throws, the catch below also
			// reports that exception through onError.
			this.callback2.onResponse(this, dto);
            } finally {
                try {
                    bos.close();
                    is.close();
                } finally {
                    conn.disconnect();
                    if (!cached) {
                        temp.delete();
                    }
                }
            }
        } catch (Exception e){
            // Any exception becomes a SERVER_INVALID_RESPONSE error that carries its message. This
            // includes failures in the network, the split, the JSON parse, or a null data or files
            // object.
            Log.e("GetFirmwareAccessoryService", "required firmware failure", e);
            callback2.onError(this, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, e.getLocalizedMessage()));
        }
	}
}
