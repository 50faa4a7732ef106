/*
 * Buffers DNS and socket event data in memory and appends it to a file as JSON. addDnsEvent and
 * addSocketEvent copy each event's fields into a new bean, wrap it in a record and add the record
 * to a synchronized list. saveToFile takes a snapshot of that list and empties it. It puts the
 * snapshot into the shared backupBean, appends the Gson form of that bean to the target file, and
 * then replaces backupBean with a fresh instance whatever the outcome.
 */
package com.ixreza.agent.android.net.backup;

import android.text.TextUtils;

import com.ixreza.eventstore.EventStore;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.GsonHelper;
import com.ixreza.net.format.DnsEventData;
import com.ixreza.net.format.SocketEventData;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NetBackupWriter {
	
	public static boolean enabled = false;
	/**
	 * Holds the records for one save; saveToFile fills it with the snapshot, and its finally block
	 * swaps in a new instance after every call that gets past the path check.
	 */
	private NetResultBackupBean backupBean = new NetResultBackupBean();
	/**
	 * Synchronized because events can be added from other threads while saveToFile reads the list;
	 * saveToFile itself empties this list.
	 */
	private List<NetRecordBean> records = Collections.synchronizedList(new ArrayList<>());
	
	public static NetBackupWriter getInstance(){
		return NetBackupHolder.backWriter;
	}
	
	public final void addDnsEvent(DnsEventData dnsEvent){
		NetRecordBean netRecord = new NetRecordBean();
		// Type 0 marks a DNS record and addSocketEvent uses 1; only the message field matching the
		// type is set on the record.
		netRecord.setmType(0);
		
		PB_DnsEventDataBean pbbean = new PB_DnsEventDataBean();
		pbbean.setmStartSec(dnsEvent.getStart_sec());
		pbbean.setmStartUsec(dnsEvent.getStart_usec());
		pbbean.setmEndSec(dnsEvent.getEnd_sec());
		pbbean.setmEndUsec(dnsEvent.getEnd_usec());
		pbbean.setmErrCode(dnsEvent.getErrCode());
		// A null error message is stored as an empty string, while hostname and ip are copied as
		// they are, null included.
		pbbean.setmErrMsg(dnsEvent.getErrMsg()==null?"":dnsEvent.getErrMsg());
		pbbean.setmHostname(dnsEvent.getHostname());
		pbbean.setmIp(dnsEvent.getIp());
		pbbean.setmPid(dnsEvent.getPid());
		pbbean.setmTid(dnsEvent.getTid());
		pbbean.setmType(dnsEvent.getType());
		netRecord.setmDnsMsg(pbbean);
		
		records.add(netRecord);
	}
	
	public final void addSocketEvent(SocketEventData socketEvent){
		NetRecordBean netRecord = new NetRecordBean();
		netRecord.setmType(1);
		
		PB_SocketEventDataBean socketBean = new PB_SocketEventDataBean();
		socketBean.setmStartSec(socketEvent.getStart_sec());
		socketBean.setmStartUsec(socketEvent.getStart_usec());
		socketBean.setmEndSec(socketEvent.getEnd_sec());
		socketBean.setmEndUsec(socketEvent.getEnd_usec());
		socketBean.setmErrCode(socketEvent.getErrCode());
		socketBean.setmPid(socketEvent.getPid());
		socketBean.setmTid(socketEvent.getTid());
		socketBean.setmType(socketEvent.getType());
		// Null content becomes an empty byte array, so the bean never holds null for it.
		socketBean.setmContent(socketEvent.getContent()==null?new byte[0]:socketEvent.getContent());
		socketBean.setmLocalIP(socketEvent.getLocalIP());
		socketBean.setmLocalPort(socketEvent.getLocalPort());
		socketBean.setmRemoteIp(socketEvent.getRemoteIP());
		socketBean.setmRemotePort(socketEvent.getRemotePort());
		socketBean.setmS(socketEvent.getSocketId());
		netRecord.setmSocketMsg(socketBean);
		
		records.add(netRecord);
	}

    /**
     * Synchronized on the writer, so two saves cannot share backupBean at once; an empty or null
     * path returns before the buffer is touched, leaving the queued records for a later call.
     */
    public final synchronized void saveToFile(String filepath) {
    	if(TextUtils.isEmpty(filepath))
    		return;
        File file = new File(filepath);
        NetRecordBean[] records2;
        // Copying and clearing under the list's own lock means an event added from another thread
        // cannot land between toArray and clear and be lost.
        synchronized (records) {
        	records2 = records.toArray(new NetRecordBean[0]);
        	records.clear();
        }
        try {
        	if(!file.exists()){
        		file.createNewFile();
        	}
        	// Append mode: each call adds another JSON document after the earlier ones instead of
        	// replacing the file.
        	FileWriter writer = new FileWriter(file,true);
        	int len = records2.length;
        	// With no records the file is still created but left unchanged; the finally block
        	// still resets the backup bean.
        	if(len <=0){
        		writer.close();
        		return;
        	}
        	backupBean.setmRecords(records2);
        	if (backupBean != null) {
        		String data = backupBean.toString();
        		int size = data.length(); 
        		// At ten million characters or more in the toString form, a crash entry recording
        		// the size is saved, but the write still goes ahead.
        		if(size >= 10000000){
        			String bigmsg = "udreqBean size : " + size;
        			EventStore.saveCrash("KYLargeDataT", bigmsg, "no error dump");
        		}
			}
        	String data = GsonHelper.getInstance().toJson(backupBean);
        	writer.write(data);
        	writer.flush();
			writer.close();
		}catch (OutOfMemoryError e) {
			EventStore.saveCrash("KYLargeDataT",
					e.getMessage(), AgentUtils.stackTraceToString(e.getStackTrace()));
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			backupBean = null;
			// The records were taken out of the buffer before the write, so they are dropped
			// whether or not the write succeeded.
			backupBean = new NetResultBackupBean();
		}
    }
}
