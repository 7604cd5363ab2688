/*
 * Drives a Bluetooth receipt printer from Android: it turns on the adapter, lists paired devices
 * whose names match a fixed set of models, opens an RFCOMM socket to the chosen one and sends
 * command bytes and text over it. The public methods form a life cycle kept in iStatusCode:
 * LnitLib, then GetBondedDevices, then ConnectDevice must run in that order before any print call,
 * and CloseConnect or FreeLib step back. BTOperator owns the adapter, socket and streams, while
 * BTPrinter only builds command byte arrays, which the public methods hand to BTOperator's write.
 * A call made in the wrong state returns a failure value and records PS_ERR in iPrintCode.
 */
package br.com.fennofen.impressao.leopard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/********************功能属性说明***************************
*供用户使用的应用函数主要有:

*＊GetCurrentStatus：返回模块错误码
*＊LnitLib：打印库的初始化函数，启动蓝牙
*＊FreeLib：打印库的反初始化函数，关闭蓝牙
*＊GetBondedDevices：返回本地已配对的打印机名称与地址列表，以提供用户选择
*＊ConnectDevice：依据用户在列表中选择的设备进行连接
*＊QuerySDKVersion：返回当前SDK版本信息
*＊CloseConnect：在不使用打印机时应该使用函数将断开与打印机的连接，以节省打印机的电量
*＊PrintLocalFile：提供打印本地文件的功能
*＊SendString：打印一个字符串
*＊SendBuffer：发送一个字节缓冲区
*＊Reset：重置打印机
*＊FeedLines：打印机走纸功能，参数为走纸量
*＊SetPrintPosition：设置打印位置参数
*＊OppositeColor：反色打印功能
*＊SetLineSpace：设置行间距，参数为-1时，恢复默认行间距，其他参数为个人设定行间距
*＊AlignType：设置打印对齐方式，AT_LEFT靠左对齐，AT_CENTER居中对齐 ， AT_RIGHT靠右对齐
*＊FormatString：打印机字符格式化，入口参数：Width：1倍宽，0正常宽度

*＊Height：1倍高，0正常高度 Double_word：1加粗，0正常粗细 Underline：1下划线符号，0无下划线符号 Letter_type：0为12x24字符，1为9x17字符
*＊DuplePrint：重复打印控制，开启或关闭
*＊PrintBarcode：打印条码，type为条码格式，width为条码窄单元宽度，支持1~4个单位，hight为条码的高度：单位1~255（一个点高度即为一个单位），HRI_position：条码下方是否显示HRI文字：0:NONE, 1:Above, 2:Below，content为条码内容字符串。
*＊QueryPrinterStatus：查询打印机状态    
＊*
************************************************************/

public class mobilePrinter{
	
	public static final int BC_DEFAULT = 0;	//条码默认设定值
	public static final int BC_HRINONE = 0;	//不打印识别字符
	public static final int BC_HRIUNDER = 1;	//条码上方打印字符
	public static final int BC_HRIBELOW = 2;	//条码下方打印字符

	public static final int AT_LEFT = 0; //左对齐 
	public static final int AT_CENTER = 1;//居中对齐
	public static final int AT_RIGHT = 2;//右对齐

	public static final int PS_NORMAL = 0;		//正常
	public static final int PS_PRAPEROUT  = 3;	//打印机缺纸
	public static final int PS_ERR = 5;			//打印机无法使用
	
	/**
	 * These type values are sent unchanged by PrintBarcode as the third byte of the barcode
	 * command, followed by a one-byte content length.
	 */
	public static final int BC_UPCA   = 65;      /*UPC-A码类型的枚举值*/

    public static final int BC_UPCB = 66;      /*UPC-B码类型的枚举值*/

    public static final int BC_EAN13   = 67;      /*EAN13码类型的枚举值*/

    public static final int BC_EAN8    = 68;      /*EAN8码类型的枚举值*/

    public static final int BC_CODE39  = 69;      /*CODE39码类型的枚举值*/

    public static final int BC_ITF = 70;      /*ITF码类型的枚举值*/

    public static final int BC_CODEBAR = 71;      /*CODEBAR码类型的枚举值*/

    public static final int BC_CODE93  = 72;      /*CODE93码类型的枚举值*/

    public static final int BC_CODE128 = 73;      /*CODE128码类型的枚举值*/
    
    /**
     * Both public model names are part of the GetBondedDevices filter and are compared against the
     * trimmed device name.
     */
    public static final String LEOPARDOA8C = "Leopardo A8";

    public static final String LEOPARDO_X = "Leopardo X";
    
    public static final String TC_GB2312 = "gb2312";
    
    public static final String TC_UTF8 = "utf-8";
    
	private static final boolean Dbg = false;

    /**
     * The ST_ values are the life-cycle states held in iStatusCode: ST_OK goes to ST_ENABLE in
     * LnitLib, then to ST_BOND in GetBondedDevices, then to ST_CONNECT in ConnectDevice;
     * CloseConnect returns to ST_ENABLE and FreeLib(true) to ST_OK.
     */
    private static final int ST_OK  = 0; //模块未初始化
    
    private static final int ST_ENABLE = 1; //蓝牙已开启
    
    private static final int ST_BOND = 2;
    
    private static final int ST_CONNECT = 3;
	
    private static final String TAG = "REGOLIB";
	
	/**
	 * The three MPT and MTP names are matched against the device name exactly, while the Leopardo
	 * names are matched after trimming surrounding spaces.
	 */
	private static final String MPT2 = "MPT-II";
	
	private static final String MPT3 = "MPT-III";
	
	private static final String MTP2 = "MTP-II";

	private static final String LEOPARDO_A7_LIGHT = "Leopardo A7 light";
	
	private static final String LEOPARDO_A7_LLIGHT = "Leopardo A7 Light";
	
	private static final String DPP350 = "DPP-350";
	
	/**
	 * Service record UUID passed to createRfcommSocketToServiceRecord when the socket to the
	 * printer is created.
	 */
	private static final UUID MY_UUID =  
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 
	
	private static final String SDK_VERSION = "1.0.1";
	
	/**
	 * Current life-cycle state, one of the ST_ values; each public method checks it before
	 * touching bto or btp.
	 */
	private int iStatusCode = 0;
	
	/**
	 * Starts at 0, and PS_ERR is the only value the shown code assigns, with no reset, so
	 * GetCurrentStatus tells whether any call was made in the wrong state since construction.
	 */
	private int iPrintCode = 0;

	/**
	 * Both helpers are created only by LnitLib. FreeLib uses bto without a state check, so it
	 * needs LnitLib to have run first.
	 */
	private BTOperator bto;
	
	private BTPrinter btp;
	
	/**
	 * Wraps the Android adapter and the single open socket with its two streams; every method
	 * reports failure as false after logging rather than throwing IOException.
	 */
	private class BTOperator {

		private BluetoothDevice mmDevice;
		
		private BluetoothAdapter mBluetoothAdapter = null;
		
		private BluetoothSocket mmSocket;
		
		private InputStream mmInStream;
		
		private OutputStream mmOutStream;
				
		public BTOperator(){
			
		}
		
		public boolean BTO_EnableBluetooth(){
			
			// Returns true when the adapter is already on, or when enable() was issued and the
			// adapter still reports off; a device with no adapter gives false.
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			if(mBluetoothAdapter != null){
				if(mBluetoothAdapter.isEnabled()){
					return true;
				}else{
					mBluetoothAdapter.enable();
					// enable() works asynchronously, so the adapter is normally not on yet here
					if(!mBluetoothAdapter.isEnabled()){
						// This writes the outer class's iStatusCode directly; LnitLib assigns the
						// same value again when true comes back.
						iStatusCode = ST_ENABLE;
						
						Log.d(TAG, "BTO_EnableBluetooth --> Open OK");
					}
					else{
						return false;
					}
				}
			}else{
				
				Log.d(TAG, "BTO_EnableBluetooth --> mBluetoothAdapter is null");
				
				return false;
			}
			return true;
		}
		
		public boolean BTO_DisableBluetooth(){
			
			Log.d(TAG, "BTO_DisableBluetooth...");
			
			// Returns true only when the adapter reports off right after the disable request.
			if(mBluetoothAdapter != null){
				if(mBluetoothAdapter.isEnabled()){
					mBluetoothAdapter.disable();
				}
				
				if(mBluetoothAdapter.isEnabled()){
					return false;
				}
				else{
					Log.d(TAG, "BTO_DisableBluetooth --> Close OK");
				}
			}else{
				
				Log.d(TAG, "BTO_DisableBluetooth --> mBluetoothAdapter is null");
				
				return false;
			}
			return true;
		}
		
		public Set<BluetoothDevice> BTO_GetBondedDevice(){
			
			Log.d(TAG, "BTO_GetBondedDevice...");
			
			// Relies on mBluetoothAdapter set by BTO_EnableBluetooth; the set can be empty when
			// nothing is paired.
			return mBluetoothAdapter.getBondedDevices();
		}
	
		public boolean BTO_ConnectDevice(String str){
			
			Log.d(TAG, "BTO_ConnectDevice...");
			
			try {
				// An address not in the colon-separated hexadecimal form makes getRemoteDevice
				// throw IllegalArgumentException, which this catch does not handle.
				mmDevice = mBluetoothAdapter.getRemoteDevice(str);
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				Log.d(TAG, "BTO_ConnectDevice --> create " + e.getMessage());
				return false;
			}
			
			// Discovery is cancelled before connecting because an ongoing scan slows an RFCOMM
			// connection down.
			mBluetoothAdapter.cancelDiscovery();
			
			try {
				mmSocket.connect();
			} catch (IOException e) {
				Log.d(TAG, "BTO_ConnectDevice --> connect " + e.getMessage());
				// A failed connect closes the socket so no half-open socket is kept in mmSocket.
				BTO_CloseDevice();
				return false;
			}
			return true;
		}
		
		public boolean BTO_CloseDevice(){
			
			Log.d(TAG, "BTO_CloseDevice...");
			
			try {
				mmSocket.close();
			} catch (IOException e) {
				System.out.println("BTO_ConnectDevice close " + e.getMessage());
				return false;
			}
			return true;
		}

		public boolean BTO_GetIOInterface(){
			
			Log.d(TAG, "BTO_GetIOInterface...");

			try {
				// Streams are taken only after connect has succeeded; ConnectDevice calls this
				// only after BTO_ConnectDevice returned true.
				mmInStream = mmSocket.getInputStream();
				mmOutStream = mmSocket.getOutputStream();
			} catch (IOException e) {
				Log.d(TAG, "BTO_GetIOInterface " + e.getMessage());
				return false;
			}
			return true;
		}
		
		public boolean BTO_Write(byte[] btbuffer, int count){
			
			Log.d(TAG, "BTO_Write");
			
			try {
				// Writes btbuffer[0..count); a count larger than the buffer makes write throw
				// IndexOutOfBoundsException, which is not caught here.
				mmOutStream.write(btbuffer, 0, count);
			} catch (IOException e) {
				Log.d(TAG, "BTO_Write --> error " + e.getMessage());
				return false;
			}
			
			return true;
		}
		
		public boolean BTO_Read(byte[] btbuffer, int count){
			
			Log.d(TAG, "BTO_Read");
			
			try {
				// read blocks until data arrives; the number of bytes it returns is not checked,
				// so true only means no IOException occurred.
				mmInStream.read(btbuffer, 0, count);
			} catch (IOException e) {
				Log.d(TAG, "BTO_Read --> error " + e.getMessage());
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Stateless command builder: each method turns arguments into the printer's byte form and
	 * sends nothing itself.
	 */
	private class BTPrinter{
		
		/**
		 * The BTP_ values only select a case in MakeComm and are never sent to the printer.
		 */
		public static final int BTP_reset = 0;
		
		public static final int BTP_feed = 1;
		
		public static final int BTP_left   = 2;
		
		public static final int BTP_width  = 3;
		
		public static final int BTP_opp = 4;
		
		public static final int BTP_linesp   = 5;
		
		public static final int BTP_align   = 6;
		
		public static final int BTP_dup  = 7;
		
		public static final int BTP_barcode   = 8;
		
		public static final int BTP_status = 9;
		
		public static final int BTP_barWidth = 10;
		
		public static final int BTP_barHeight = 11;
		
		public static final int BTP_barHRI = 12;
		
		public static final int BTP_format = 13;

	
		public BTPrinter(){
			
		}
				
		/* Builds the command bytes for iType; the command length is returned in oByte[0] */
		public byte[] MakeComm(int iType, int iValue, int iValue1, byte[] oByte){
			
			// Always a 20-byte zeroed buffer; only the first oByte[0] bytes are meaningful and
			// callers write exactly that many.
			byte[] btcomm = new byte[20];
			
			byte []psByte = new byte[1];
			
			switch(iType){
			
				case BTP_reset:
					btcomm[0] = 0x1B;
					btcomm[1] = 0x40;
					psByte[0] = 0x2;
					break;
					
				case BTP_feed:
					btcomm[0] = 0x1B;
					btcomm[1] = 0x4A;
					// The (byte) cast keeps only the low 8 bits, so a value of 300 is sent as 44.
					btcomm[2] = (byte) iValue;
					psByte[0] = 3;
					break;
					
				case BTP_left:
					btcomm[0] = 0x1D;
					btcomm[1] = 0x4C;
					// The value is split high byte first: 300 gives 300 / 256 = 1 and 300 % 256 =
					// 44, sent as 1, 44.
					btcomm[2] = (byte) (iValue / 256);
					btcomm[3] = (byte) (iValue % 256);
					psByte[0] = 4;
					break;
					
				case BTP_width:
					btcomm[0] = 0x1D;
					btcomm[1] = 0x57;
					btcomm[2] = (byte) (iValue / 256);
					btcomm[3] = (byte) (iValue % 256);
					psByte[0] = 4;
					break;
					
				case BTP_opp:
					btcomm[0] = 0x1D;
					btcomm[1] = 0x42;
					btcomm[2] = (byte) iValue;
					psByte[0] = 3;
					break;
					
				case BTP_linesp:
					// iValue1 equal to 1 selects the two-byte form that carries no value;
					// SetLineSpace passes 1 only for c == -1.
					if(1 == iValue1){
						btcomm[0] = 0x1B;
						btcomm[1] = 0x32;
						psByte[0] = 0x2;
					}else{
						btcomm[0] = 0x1B;
						btcomm[1] = 0x33;
						btcomm[2] = (byte) iValue;
						psByte[0] = 3;
					}
					break;
					
				case BTP_align:
					btcomm[0] = 0x1B;
					btcomm[1] = 0x61;
					btcomm[2] = (byte) iValue;
					psByte[0] = 3;
					break;
					
				case BTP_dup:
					btcomm[0] = 0x1B;
					btcomm[1] = 0x47;
					btcomm[2] = (byte) iValue;
					psByte[0] = 3;
					break;
					
				case BTP_barcode:
					btcomm[0] = 0x1D;
					btcomm[1] = 0x6B;
					// Carries the barcode type and the content length; PrintBarcode sends the
					// content bytes separately right after.
					btcomm[2] = (byte) iValue;
					btcomm[3] = (byte) iValue1;
					psByte[0] = 4;
					break;
					
				case BTP_barWidth:
					btcomm[0] = 0x1D;
					btcomm[1] = 0x77;
					btcomm[2] = (byte) iValue;
					psByte[0] = 3;
					break;
					
				case BTP_barHeight:
					btcomm[0] = 0x1D;
					btcomm[1] = 0x68;
					btcomm[2] = (byte) iValue;
					psByte[0] = 3;
					break;
					
				case BTP_barHRI:
					btcomm[0] = 0x1D;
					btcomm[1] = 0x48;
					btcomm[2] = (byte) iValue;
					psByte[0] = 3;
					break;
					
				case BTP_status:
					btcomm[0] = 0x1B;
					btcomm[1] = 0x76;
					psByte[0] = 2;
					break;
					
				case BTP_format:
					btcomm[0] = 0x1B;
					btcomm[1] = 0x21;
					btcomm[2] = (byte) iValue;
					psByte[0] = 3;
					
					break;
				default:
	
					// An unknown iType yields length 0, so the caller writes nothing and BTO_Write
					// still returns true.
					psByte[0] = 0;
					break;
			}
			
			// The length travels back through the one-element array because the return value is
			// already the buffer.
			oByte[0] = psByte[0];
			return btcomm;
	}
		
		/**
		 * ORs one flag bit per option into a byte: width plus bold gives 0x20 | 0x08 = 0x28. With
		 * all options set the byte is 0xB9, which returns as the int -71 after sign extension;
		 * MakeComm casts it back to the byte 0xB9.
		 */
		public int MakeFormat(boolean width,boolean height,boolean word,boolean underline,boolean menuic){
			
			byte[] fchar = new byte[1];
			fchar[0] = 0x00;
			
			/*字宽为1倍宽*/
			if(width == true){
				fchar[0] |= 0x20;
			}
			
			/*字高为1倍高*/
			if(height == true){
				fchar[0] |= 0x10;
			}
			
			/*加粗*/
			if(word == true){
				fchar[0] |= 0x08;
			}
			
			/*下划符号*/
			if(underline == true){
				fchar[0] |= 0x80;
			}
			
			/*字符型号为FONTB(9X17)*/
			if(menuic == true){
				fchar[0] |= 0x01;
			}
			
			return fchar[0];
		}
	}
	
	/**
	 * Does no work; LnitLib must be called before any other method.
	 */
	public mobilePrinter(){
		
	}
	
	
	/*****************************************************************
	***函数功能：返回模块错误码，调用时模块状态不符则为PS_ERR        ***
	*****************************************************************/
	
	public int GetCurrentStatus(){
		
		// Either 0 or PS_ERR, set whenever a call was made in the wrong state.
		return iPrintCode;
	}
	
	
	public boolean LnitLib(){
		
		Log.d(TAG, "LnitLib...");
		
		// Runs only from ST_OK, so a second call without FreeLib(true) in between returns false
		// and records PS_ERR.
		if(iStatusCode == ST_OK){
			bto = new BTOperator();
			
			btp = new BTPrinter();
			
			if(bto.BTO_EnableBluetooth()){
				
				Log.d(TAG, "LnitLib --> Status OK, the bluetooth is started");
				
				iStatusCode = ST_ENABLE;
				
				try {
					// Blocks the calling thread for 1.5 seconds; an interruption is only printed
					// and true is still returned.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				return true;
			}else{
				return false;
			}
		}else{
			iPrintCode = PS_ERR;
			return false;
		}
	}
	

	/*****************************************************************
	***函数功能：搜索本地已配对的蓝牙打印机                          ***    
	***参数说明：  null                                            ***
	***返回值说明：依次为设备名称和地址的列表，无配对设备或状态不符时 ***
	***           返回null                                        ***   
	*****************************************************************/
	
	public ArrayList<String> GetBondedDevices(){
		
		Log.d(TAG, "GetBondedDevices...");
		
		if(iStatusCode == ST_ENABLE){
			
			Set<BluetoothDevice> pairedDevices = bto.BTO_GetBondedDevice();
			
			// With nothing paired the method returns null and the state stays ST_ENABLE.
			if(pairedDevices.size() > 0){
				
				ArrayList<String> devicesName = new ArrayList<String>();
				
				for(BluetoothDevice device : pairedDevices){
					// Devices that report no name are skipped before any comparison.
					if(device.getName() == null) continue;
					// Each match adds two entries, name then address, so names sit at even indexes
					// and addresses at odd ones: two matches give [name0, addr0, name1, addr1].
					if(MPT2.equals(device.getName())){
						devicesName.add(device.getName());
						devicesName.add(device.getAddress());
					}else if(MPT3.equals(device.getName())){
						devicesName.add(device.getName());
						devicesName.add(device.getAddress());
					}else if(MTP2.equals(device.getName())){
						devicesName.add(device.getName());
						devicesName.add(device.getAddress());
					}else if(LEOPARDOA8C.equals(device.getName().trim())){
						devicesName.add(device.getName().trim());
						devicesName.add(device.getAddress());
					}else if(LEOPARDO_A7_LIGHT.equals(device.getName().trim())){
						devicesName.add(device.getName().trim());
						devicesName.add(device.getAddress());
					}else if(LEOPARDO_A7_LLIGHT.equals(device.getName().trim())){
						devicesName.add(device.getName().trim());
						devicesName.add(device.getAddress());
					}else if(LEOPARDO_X.equals(device.getName().trim())){
						devicesName.add(device.getName().trim());
						devicesName.add(device.getAddress());
					}
				}
				
				// The state moves to ST_BOND even when no paired name matched and the returned
				// list is empty.
				iStatusCode = ST_BOND;
				
				return devicesName;
			}
			else{
				Log.d(TAG, "GetBondedDevices --> no pairedDevices");
				return null;
			}
		}else{
			iPrintCode = PS_ERR;
			return null;
		}
	}
	
	
	/*****************************************************************
	***函数功能：依据用户选择的设备进行连接                          ***    
	***参数说明：devicesName - GetBondedDevices返回的设备列表，     ***
	***       i        - 所选设备名称在列表中的位置，地址位于i+1      ***
	***返回值说明：通过一个bool变量判断是否连接成功                ***   
	*****************************************************************/

	public boolean ConnectDevice(ArrayList<String> devicesName, int i){
		
		Log.d(TAG, "ConnectDevice...");
		
		if(iStatusCode == ST_BOND){
			
			// i must be the index of a name; with [name0, addr0, name1, addr1], passing 2 connects
			// to addr1 at index 3. An odd or last index reads the wrong entry or throws
			// IndexOutOfBoundsException.
			String address = devicesName.get(i + 1);

			Log.d(TAG, "ConnectDevice --> ConnectDevice " + address);
			
			
			// On any failure the state stays ST_BOND, so ConnectDevice can be retried with the
			// same list.
			if(bto.BTO_ConnectDevice(address)){
				
				Log.d(TAG, "ConnectDevice --> ConnectDevice succeed");
				
				
				if(bto.BTO_GetIOInterface()){
					
					Log.d(TAG, "ConnectDevice --> GetIOInterface succeed");
					
					// Only after both the socket connect and the stream lookup succeed do the
					// print methods become usable.
					iStatusCode = ST_CONNECT;
					return true;
				}
			}
		}else{
			iPrintCode = PS_ERR;
		}
		return false;
	}
	
	/*****************************************************************
	***函数功能：在不使用打印机时应该使用该函数将断开与打印机的连接，***
	***以节省打印机的电量                                          ***    
	***参数说明：null                                       ***
	***返回值说明：通过一个bool变量判断是否断开                    ***   
	*****************************************************************/
	
	public boolean CloseConnect(){
		
		Log.d(TAG, "CloseConnect...");
		
		if(ST_CONNECT == iStatusCode){

			if(bto.BTO_CloseDevice()){
				
				Log.d(TAG, "CloseConnect succeed");
				
				// The state returns to ST_ENABLE, not ST_BOND, so GetBondedDevices must run again
				// before the next ConnectDevice.
				iStatusCode = ST_ENABLE;
				
				return true;
			}
		}else{
			iPrintCode = PS_ERR;
		}
		
		return false;
	}
	
	/*****************************************************************
	***函数功能：反初始化函数，关闭蓝牙                                ***    
	***参数说明：stop - 是否需要禁用当前蓝牙功能，为false时保持当前蓝牙状态  *** 
	*****************************************************************/
	
	public boolean FreeLib(boolean stop){
		
		Log.d(TAG, "FreeLib...");
		
		// No state check is made here; with stop false nothing is done and false is returned.
		if(stop){
			if(bto.BTO_DisableBluetooth()){
				
				Log.d(TAG, "FreeLib --> BTO_DisableBluetooth succeed");
				
				// Back at ST_OK, LnitLib can run again and replaces bto and btp with new
				// instances.
				iStatusCode = ST_OK;
				
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	/*****************************************************************
	***函数功能：以GB2312编码发送字符串给打印机                      ***
	***参数：str：发送字符串                                        ***
	*****************************************************************/
	
	public boolean SendString(String str) throws UnsupportedEncodingException{
		
		Log.d(TAG, "SendString...");
		
		 if(ST_CONNECT == iStatusCode){
			
			// Always encoded as GB2312 whatever the text; characters that charset cannot map
			// become its replacement byte.
			byte[] mByte = str.getBytes(TC_GB2312);
			
			if(bto.BTO_Write(mByte, mByte.length)){
				return true;
			}
		}else{
			iPrintCode = PS_ERR;
		}
		return false;
	}
	
	/*****************************************************************
	***函数功能：发送缓冲区的前i个字节给打印机                        ***
	***参数：mByte：发送缓冲区；i：发送长度                          ***
	*****************************************************************/
	
	public boolean SendBuffer(byte[] mByte, int i){
		
		Log.d(TAG, "SendBuffer...");
		
		 if(ST_CONNECT == iStatusCode){
			
			// i must lie between 0 and mByte.length, as BTO_Write passes it straight to the
			// stream.
			if(bto.BTO_Write(mByte, i)){
				return true;
			}
		}else{
			iPrintCode = PS_ERR;
		}
		
		return false;
	}
	
	/*****************************************************************
	***函数功能：重置打印机                                         ***
	***参数:    null                                              ***
	***返回值：  指令是否发送成功                                   ***
	*****************************************************************/
	
	public boolean Reset(){
		
		Log.d(TAG, "Reset...");
		
		// Every command method below follows this pattern: check ST_CONNECT, have MakeComm fill
		// the buffer and iLen, then write the first iLen[0] bytes; outside ST_CONNECT it records
		// PS_ERR and returns false.
		if(ST_CONNECT == iStatusCode){
			byte[] iLen = new byte[1];
			byte[] mByte = btp.MakeComm(BTPrinter.BTP_reset, 0, 0, iLen);
					
			if(bto.BTO_Write(mByte, iLen[0])){
				return true;
			}
		}else{
			iPrintCode = PS_ERR;
		}
		
		return false;
	}
	
	/*****************************************************************
	***函数功能：打印机走纸功能                                      ***
	***参数：i：走纸量  ********************************************
	*****************************************************************/
	
	public boolean FeedLines(int i){
		
		Log.d(TAG, "FeedLines...");
		
		if(ST_CONNECT == iStatusCode){
			byte[] iLen = new byte[1];
			// The feed amount is sent as one byte, so values above 255 wrap: 300 feeds as 44.
			byte[] mByte = btp.MakeComm(BTPrinter.BTP_feed, i, 0, iLen);
					
			if(bto.BTO_Write(mByte, iLen[0])){
				return true;
			}
		}else{
			iPrintCode = PS_ERR;
		}
		return false;
	}
	
	/*****************************************************************
	***函数功能：设置打印位置参数                                   ***    
	***参数：left：左边距；                                        ***
			width：打印区域的宽度                                   ***
	*****************************************************************/

	public boolean SetPrintPosition(int left,int width){
		
		Log.d(TAG, "SetPrintPosition...");
		
		if(ST_CONNECT == iStatusCode){
			byte[] iLen = new byte[1];
			// Two commands are sent, left margin first and then width, each as high and low byte;
			// if the first write fails the second is never sent.
			byte[] mByte = btp.MakeComm(BTPrinter.BTP_left, left, 0, iLen);
					
			if(bto.BTO_Write(mByte, iLen[0])){
				
				iLen = new byte[1];
				mByte = btp.MakeComm(BTPrinter.BTP_width, width, 0, iLen);
						
				if(bto.BTO_Write(mByte, iLen[0])){
					return true;
				}
			}
		}else{
			iPrintCode = PS_ERR;
		}
		return false;
	}

	/*****************************************************************
	***函数功能：反色打印功能                                     ***
	***参数：color：false：正常打印；                             ***
		   true：反色打印                                         ***
	*****************************************************************/

	public boolean OppositeColor(boolean color){
		
		Log.d(TAG, "OppositeColor...");
		
		if(ST_CONNECT == iStatusCode){
			byte[] iLen = new byte[1];
			// The boolean becomes 1 or 0 as the command's value byte.
			byte[] mByte = btp.MakeComm(BTPrinter.BTP_opp, color ? 0x01 : 0x00, 0, iLen);
					
			if(bto.BTO_Write(mByte, iLen[0])){
				return true;
			}
		}else{
			iPrintCode = PS_ERR;
		}
		return false;
	}

	/*****************************************************************
	***函数功能：设置行间距功能                                     ***    
	***参数：c：-1：恢复默认行间距                               ***
                    其他:设置行间距                              ***
	*****************************************************************/

	public boolean SetLineSpace(int c){
		
		Log.d(TAG, "SetLineSpace...");
		
		if(ST_CONNECT == iStatusCode){
			byte[] iLen = new byte[1];
			
			// -1 sends the two-byte default form; any other c is sent as a single byte, so 256
			// becomes 0.
			if(-1 == c){
				byte[] mByte = btp.MakeComm(BTPrinter.BTP_linesp, 0, 1, iLen);
				if(bto.BTO_Write(mByte, iLen[0])){
					return true;
				}
			}else{
				byte[] mByte = btp.MakeComm(BTPrinter.BTP_linesp, c, 0, iLen);
				if(bto.BTO_Write(mByte, iLen[0])){
					return true;
				}
			}
		}else{
			iPrintCode = PS_ERR;
		}
		return false;
	}
	
	/*****************************************************************
	***函数功能：打印有关对齐方式的函数																		***    
	***参数：a：0:靠左打印
					       1:居中对齐
								 2:靠右对齐																***
	*****************************************************************/
	
	public boolean AlignType(int a){
		
		Log.d(TAG, "AlignType...");
		
		if(ST_CONNECT == iStatusCode){
			byte[] iLen = new byte[1];
			// a goes out as one byte, normally AT_LEFT, AT_CENTER or AT_RIGHT (0, 1, 2).
			byte[] mByte = btp.MakeComm(BTPrinter.BTP_align, a, 0, iLen);
					
			if(bto.BTO_Write(mByte, iLen[0])){
				return true;
			}
		}else{
			iPrintCode = PS_ERR;
		}
		return false;
	}
	
	/*****************************************************************
	***函数功能：打印机字符格式化											         ***    
	***参数：Width：1倍宽，0正常宽度***************************************
					 Height：1倍高，0正常高度
					 Double_word：1加粗，0正常粗细
					 Underline：1下划线符号，0无下划线符号
					 Letter_type：0为12x24字符，1为9x17字符																***
	*****************************************************************/
	
	public boolean FormatString(boolean Width,boolean Height,boolean Double_word,boolean Underline,boolean Letter_type){
		
		Log.d(TAG, "FormatString...");
		
		if(ST_CONNECT == iStatusCode){
			// With every option false nothing is sent and true is returned, so an earlier format
			// command stays in effect on the printer.
			if(false == Width && false == Height && false == Double_word &&
					false == Underline && false == Letter_type) return true;
			else{
				byte[] iLen = new byte[1];
				// The int from MakeFormat is cast back to one byte inside MakeComm, so its sign
				// does not matter.
				int mByte = btp.MakeFormat(Width, Height, Double_word, Underline, Letter_type);
						
				byte[] ps = btp.MakeComm(BTPrinter.BTP_format, mByte, 0, iLen);
				
				if(bto.BTO_Write(ps, iLen[0])){
				
					return true;
				}
			}
		}else{
			iPrintCode = PS_ERR;
		}
		return false;
	}

	/*****************************************************************
	***函数功能：重复打印函数									             ***    
	***参数：enable：true开启，false关闭											   ***
	*****************************************************************/
	
	public boolean DuplePrint(boolean enable){
		
		Log.d(TAG, "DuplePrint...");
		
		if(ST_CONNECT == iStatusCode){
			byte[] iLen = new byte[1];
			// The boolean becomes 1 or 0 as the command's value byte.
			byte[] mByte = btp.MakeComm(BTPrinter.BTP_dup, enable ? 0x01 : 0x00, 0, iLen);
					
			if(bto.BTO_Write(mByte, iLen[0])){
				return true;
			}
		}else{
			iPrintCode = PS_ERR;
		}
		return false;
	}
	
	/*****************************************************************
	***函数功能：打印条码的函数，支持1D条码的打印																				***    
	***参数：Type：条码类型
						Content：内容
						Width：宽度	
						Hight：高度
						HRI_position：0:NO PRINT； 1：PRINT ABOVE； 2:PRINT BELOW
	*****************************************************************/
	
	public boolean PrintBarcode(int type,int width,int hight,int hri_position,String content){
		
		Log.d(TAG, "PrintBarcode...");
		
		byte[] temp;
		
		// Unlike the other command methods this checks the state first and returns early.
		if(ST_CONNECT != iStatusCode){
			iPrintCode = PS_ERR;
			return false;
		}

		// Widths outside 1..4 fall back to 2: 0 or 5 both become 2.
		if (width <= 0 || width > 4)
			width = 2;

		byte[] iLen = new byte[1];
		byte[] mByte = btp.MakeComm(BTPrinter.BTP_barWidth, width, 0, iLen);

		// The settings are sent one command at a time and each failed write returns false at once,
		// leaving the settings already sent in effect on the printer.
		if (bto.BTO_Write(mByte, iLen[0])) {
			
			System.out.println("BTP_barWidth " + mByte.length);
			// Prints the first three command bytes as hex to standard output after each successful
			// write.
			for(int ii = 0; ii < 3; ii++){
				int temp1 = mByte[ii] & 0xFF;
				System.out.print(Integer.toHexString(temp1) + " ");
			}
			System.out.println();
			
		} else {
			
			return false;
		}

		// A height of zero or less becomes 36; heights above 255 are cut to their low byte, so 300
		// becomes 44.
		if (hight <= 0)
			hight = 36;

		iLen = new byte[1];
		mByte = btp.MakeComm(BTPrinter.BTP_barHeight, hight, 0, iLen);

		if (bto.BTO_Write(mByte, iLen[0])) {
			
			System.out.println("BTP_barHeight " + mByte.length);
			for(int ii = 0; ii < 3; ii++){
				int temp1 = mByte[ii] & 0xFF;
				System.out.print(Integer.toHexString(temp1) + " ");
			}
			System.out.println();
		} else {
			
			return false;
		}

		// HRI positions outside 0..2 fall back to 2, the BC_HRIBELOW value.
		if (hri_position < 0 || hri_position > 2)
			hri_position = 2;

		iLen = new byte[1];
		mByte = btp.MakeComm(BTPrinter.BTP_barHRI, hri_position, 0, iLen);

		if (bto.BTO_Write(mByte, iLen[0])) {
			
			System.out.println("BTP_barHRI " + mByte.length);
			for(int ii = 0; ii < 3; ii++){
				int temp1 = mByte[ii] & 0xFF;
				System.out.print(Integer.toHexString(temp1) + " ");
			}
			System.out.println();
			
		} else {
			
			return false;
		}

		// The length goes into a single byte, so content over 255 bytes is announced modulo 256:
		// 300 bytes are announced as 44.
		iLen = new byte[1];
		// The length byte is the byte count of content in the platform default charset, the same
		// bytes written below.
		mByte = btp.MakeComm(BTPrinter.BTP_barcode, type, content.getBytes().length, iLen);

		if (bto.BTO_Write(mByte, iLen[0])) {
			
			System.out.println("BTP_barCode " + mByte.length);
			for(int ii = 0; ii < 3; ii++){
				int temp1 = mByte[ii] & 0xFF;
				System.out.print(Integer.toHexString(temp1) + " ");
			}
			System.out.println();
			
			// The content bytes are sent only after the barcode command itself was written.
			temp = content.getBytes();
			
			if (bto.BTO_Write(temp, temp.length)) {
				
				System.out.println("BTP_barSTR " + temp.length);
				for(int ii = 0; ii < temp.length; ii++){
					int temp1 = temp[ii] & 0xFF;
					System.out.print(Integer.toHexString(temp1) + " ");
				}
				System.out.println();
			} else {
	
				return false;
			}
		} else {

			return false;
		}
		
		return true;
	}
	
	/*****************************************************************
	***函数功能：打印机状态查询            	     ***    
	***返回值：  PS_NORMAL：正常；PS_PRAPEROUT：缺纸；         ***
	***         PS_ERR：无法打印                              ***
	*****************************************************************/
	
	public int QueryPrinterStatus(){
		
		Log.d(TAG, "QueryPrinterStatus...");
		
		byte[] iLen = new byte[1];
		
		// One byte is enough because the reply is read as a single status byte.
		byte[] tempByte = new byte[1];
		
		if(ST_CONNECT == iStatusCode){
			byte[] tempSt = btp.MakeComm(BTPrinter.BTP_status, 0, 0, iLen);
			
			if(bto.BTO_Write(tempSt, iLen[0])){
				if(bto.BTO_Read(tempByte, 1)){
					// Reply 0 maps to PS_NORMAL and 1 to PS_PRAPEROUT; any other byte is treated
					// as PS_ERR.
					if(tempByte[0] == 0){
						Log.d(TAG, "QueryPrinterStatus --> PS_NORMAL");
						return PS_NORMAL;
					}else if(tempByte[0] == 1){
						Log.d(TAG, "QueryPrinterStatus --> PS_PRAPEROUT");
						return PS_PRAPEROUT;
					} else{
						
						return PS_ERR;
					}
				}else{
					return PS_ERR;
				}
			}else{
				return PS_ERR;
			}
		}else{
			// Only this wrong-state path records PS_ERR in iPrintCode; I/O failures above return
			// PS_ERR without touching it.
			iPrintCode = PS_ERR;
		}
		return PS_ERR;
	}

	
	/*****************************************************************
	***函数功能：提供打印本地文件的功能									
	***参数：filePath --> 本地文件路径
				 encoding --> 文件的文字编码，内容以GB2312编码发送
	*****************************************************************/
	
	public boolean PrintLocalFile(String filePath, String encoding){
		
		Log.d(TAG, "PrintLocalFile...");
		
		FileInputStream fs = null;
		
		if(ST_CONNECT == iStatusCode){
		
			try {
				
				StringBuffer sb = new StringBuffer(); 
				
				// A missing or unreadable path makes this constructor throw FileNotFoundException,
				// which the catch below turns into false.
				fs = new FileInputStream(filePath);
				
				// An unknown encoding name throws UnsupportedEncodingException here, also ending
				// in false.
				InputStreamReader isr = new InputStreamReader(fs, encoding);  
		        
				BufferedReader d = new BufferedReader(isr);
				 
				if(!new File(filePath).exists()){
					 
					Log.d(TAG, "PrintLocalFile --> Local file is invalid");
					
					d.close();
					
					return false;
				 }else{
					// Lines are read while the reader reports data ready; readLine drops each line
					// ending and "\n" is appended, so the text sent always ends with a newline.
					while (d.ready()) {
						sb.append(d.readLine()+"\n");
					}
					Log.d(TAG, "PrintLocalFile --> Read file succeed");
					
					// Whatever the file's encoding, the text is re-encoded as GB2312 before
					// sending, matching SendString.
					byte[] mByte = sb.toString().getBytes(TC_GB2312);
					
					bto.BTO_Write(mByte, mByte.length);
				 }
				 
		      
		        d.close();
		        
			} catch (Exception e) {
				// Any exception closes the file stream if it was opened and returns false.
				Log.d(TAG, "PrintLocalFile --> Operate failed");
				
				if(fs != null){
					try {
						fs.close();
					} catch (IOException e1) {
						Log.d(TAG, "PrintLocalFile --> close " + e1.getMessage());
					}
				}
				
				e.printStackTrace();
				
				return false;
			}
		}else{
			iPrintCode = PS_ERR;
			return false;
		}
		
		return true;
	}
	
	/*****************************************************************
	***函数功能：  返回当前SDK版本信息                                ***    
	***参数：    null**																***
	***返回值：  当前SDK版本信息**********************************
	*****************************************************************/
	
	public String QuerySDKVersion(){
		
		Log.d(TAG, "QuerySDKVersion...");
		
		// Needs no state or connection and returns the same constant string on every call.
		return SDK_VERSION;
	}
	

}
