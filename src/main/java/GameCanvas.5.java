import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas  extends FullCanvas implements Runnable
{
	static byte MAX_PRICE_LEN = 12;
	static boolean[] bEvent = new boolean[5];
	static byte CurColorFilter = 0;

	static boolean bTrackedChar[] = new boolean[24];
		static int BtnNextTime = 0;
		static int[][] attachtable = new int[66][4];
		static int cur_game_tick = 0;
		static int[] m_nBonus = new int[30];
		static int bonusNum = 0;
		static int TrackIndex = 0;

		static int[] FileSize = { 0, 0  };

	static int[][] myCurBuf = new int[68][17];
	static int[][] myPathBuf = new int[59][7];
	static int[][] myCoor = new int[191][16];

		static int screenX = 0;
		static int gamescreenY = 0;
		static int sliceX = 0;
	   static int sliceY = 0;
		static int startX;
		static int startY;
		static int mapCount = 0;
	static boolean[] bIsMove = new boolean[2];
	
		static boolean bActiveWeapon = false;
		static boolean bActiveWeapon2 = true;
		
	
		static byte nEnergyMax = 10;

		static boolean[] bDirect2 = new boolean[11];
	
	static int[][] slotTable = new int[6][3];

 
  
	static Hero hero1;
	static Hero hero2;
	static Unit[] hero3 = new Unit[3];
	static Unit[] enemy = new Unit[spriteCount];
	
	
   	static String objNames[] = new String[66];
	static short[] m_nAttackTable = new short[66];
	static short[] tableRate = new short[93];

	

	static short[] current_lookup_offsets = new short[27];
	static StringBuffer stringBuffer;


		   static String Path; 

	 static boolean needRedraw = true;

	static String txt_string;

	private static RecordStore rs = null ;

	static byte txtInterval;
	// 记录上一级状态
	static byte oldF		= 0;

	private static int hero_sleep = 0		;

	/**
	 * 读取存档
	 */
	private static void loadGame(int slot)
	{
		int status = 1;
		byte[] data = new byte[1304];
		try
		{
			rs = RecordStore.openRecordStore("shenfa_beauty", false);
			// The record for slot n has id n+1 because record ids start at 1.
			data = rs.getRecord(slot+1);
			rs.closeRecordStore();
		}
		catch(Exception e)
		{
			// On a failed read the game state is left as it was, and only hero_sleep is reset.
			status = 0;
			rs = null;
			
			if(status == 0)
			{
				hero_sleep = 0;
				return;
			}
			else
			{
				BtnNextTime   = (int) data[0];
				
				for (int i = 0; i < m_nBonus.length; i++)
					m_nBonus[i] = (int) data[i+1];

				TrackIndex = (int) data[31];
				FileSize[0] = (int) data[32];
				FileSize[1] = (int) data[33];

				for (int i = 0; i < 68; i++)
					myCurBuf[i][3] = (int) data[34+i];

				for (int i = 0; i < 190; i++)
				{
					myCoor[i][0]  = (int) data[102+i*6]; 
					myCoor[i][5]  = (int) data[102+i*6+1]; 
					myCoor[i][6]  = (int) data[102+i*6+2]; 
					myCoor[i][11] = (int) data[102+i*6+3]; 
					myCoor[i][12] = (int) data[102+i*6+4]; 
					myCoor[i][14] = (int) data[102+i*6+5]; 
				}

				screenX   = (int) data[1242];
				gamescreenY = (int) data[1243];

				sliceX = (int) data[1244];
				sliceY = (int) data[1245];
				startX = (int) data[1246];
				startY = (int) data[1247];

				if(data[1248] == 1)
					bIsMove[0] = true;
				else
					bIsMove[0] = false;

				if(data[1249] == 1)
					bIsMove[1] = true;
				else
					bIsMove[1] = false;

				if(data[1250] == 1)
					bActiveWeapon = true;
				else
					bActiveWeapon = false;

				if(data[1251] == 1)
					bActiveWeapon2 = true;
				else
					bActiveWeapon2 = false;		
				
				nEnergyMax  = (byte) data[1252];

				hero1 = new Hero(0, 0);

				hero1.setDirection((int) data[1257], true);
				hero1.setGrid((int) data[1253], (int) data[1254]);
				hero1.setPosition(((int) data[1258])*100 + 
							   ((int) data[1259]), ((int) data[1260])*100 +
							   ((int) data[1261]));
				hero1.m_fire_bar_    = (short) ((int) data[1255] * 100 + (int) data[1256]);

				if((int) data[1262] >= 0)
				{
					hero2 = new Hero(5, 1);
					hero2.setDirection((int) data[1265], true);
					hero2.setGrid((int) data[1262], (int) data[1263]);
					hero2.setPosition(((int) data[1266])*100 +
						((int) data[1267]), ((int) data[1268])*100 +
						((int) data[1269]));
					hero2.m_fire_bar_  = (short) data[1264];
				}
				
				for (int i = 0; i < 3; i++)
				{
					if(myCoor[167+i][12] == 0)
		                {
		        		hero3[i] = null;
		               }
				}	
				
				if((int) data[1270] == 1)
					enemy[5].interval_counter_ = (int) -1000; 
				if((int) data[1271] == 1)
					enemy[6].interval_counter_ = (int) -1000; 

				for (int i = 0; i < 24; i++)
				{
					if(data[1272+i] == 1)
						bTrackedChar[i] = true;
				}
			
				for (int i = 0; i < 5; i++)
				{
					if(data[1296+i] == 1)
						bEvent[i] = true;
					else
						bEvent[i] = false;
				}

				CurColorFilter = (byte) data[1301];
				MAX_PRICE_LEN = (byte) data[1302];
				 
				if(data[1303] == 1)
				for (int i = 0; i < bDirect2.length; i++)
					bDirect2[i] = true;
				

				txtInterval   	= 30;
				needRedraw 	= true;
				return;
			}
		}
		catch(Throwable th)
		{
			rs = null;
			
			if(status == 0)
				hero_sleep = 0;
			else
			{
				BtnNextTime   = (int) data[0];
				
				for (int i = 0; i < m_nBonus.length; i++)
					m_nBonus[i] = (int) data[i+1];

				TrackIndex = (int) data[31];
				FileSize[0] = (int) data[32];
				FileSize[1] = (int) data[33];

				for (int i = 0; i < 68; i++)
					myCurBuf[i][3] = (int) data[34+i];

				for (int i = 0; i < 190; i++)
				{
					myCoor[i][0]  = (int) data[102+i*6]; 
					myCoor[i][5]  = (int) data[102+i*6+1]; 
					myCoor[i][6]  = (int) data[102+i*6+2]; 
					myCoor[i][11] = (int) data[102+i*6+3]; 
					myCoor[i][12] = (int) data[102+i*6+4]; 
					myCoor[i][14] = (int) data[102+i*6+5]; 
				}

				screenX   = (int) data[1242];
				gamescreenY = (int) data[1243];

				sliceX = (int) data[1244];
				sliceY = (int) data[1245];
				startX = (int) data[1246];
				startY = (int) data[1247];

				if(data[1248] == 1)
					bIsMove[0] = true;
				else
					bIsMove[0] = false;

				if(data[1249] == 1)
					bIsMove[1] = true;
				else
					bIsMove[1] = false;

				if(data[1250] == 1)
					bActiveWeapon = true;
				else
					bActiveWeapon = false;

				if(data[1251] == 1)
					bActiveWeapon2 = true;
				else
					bActiveWeapon2 = false;		
				
				nEnergyMax  = (byte) data[1252];

				hero1 = new Hero(0, 0);

				hero1.setDirection((int) data[1257], true);
				hero1.setGrid((int) data[1253], (int) data[1254]);
				hero1.setPosition(((int) data[1258])*100 + 
							   ((int) data[1259]), ((int) data[1260])*100 +
							   ((int) data[1261]));
				hero1.m_fire_bar_    = (short) ((int) data[1255] * 100 + (int) data[1256]);

				if((int) data[1262] >= 0)
				{
					hero2 = new Hero(5, 1);
					hero2.setDirection((int) data[1265], true);
					hero2.setGrid((int) data[1262], (int) data[1263]);
					hero2.setPosition(((int) data[1266])*100 +
						((int) data[1267]), ((int) data[1268])*100 +
						((int) data[1269]));
					hero2.m_fire_bar_  = (short) data[1264];
				}
				
				for (int i = 0; i < 3; i++)
				{
					if(myCoor[167+i][12] == 0)
		                {
		        		hero3[i] = null;
		               }
				}	
				
				if((int) data[1270] == 1)
					enemy[5].interval_counter_ = (int) -1000; 
				if((int) data[1271] == 1)
					enemy[6].interval_counter_ = (int) -1000; 

				for (int i = 0; i < 24; i++)
				{
					if(data[1272+i] == 1)
						bTrackedChar[i] = true;
				}
			
				for (int i = 0; i < 5; i++)
				{
					if(data[1296+i] == 1)
						bEvent[i] = true;
					else
						bEvent[i] = false;
				}

				CurColorFilter = (byte) data[1301];
				MAX_PRICE_LEN = (byte) data[1302];
				 
				if(data[1303] == 1)
				for (int i = 0; i < bDirect2.length; i++)
					bDirect2[i] = true;
				

				txtInterval   	= 30;
				needRedraw 	= true;
			}
			throw th;
		}

		rs = null;

		if(status == 0)
			hero_sleep = 0;
		else
		{
			BtnNextTime   = (int) data[0];
			
			for (int i = 0; i < m_nBonus.length; i++)
				m_nBonus[i] = (int) data[i+1];

			TrackIndex = (int) data[31];
			FileSize[0] = (int) data[32];
			FileSize[1] = (int) data[33];

			for (int i = 0; i < 68; i++)
				myCurBuf[i][3] = (int) data[34+i];

			for (int i = 0; i < 190; i++)
			{
				myCoor[i][0]  = (int) data[102+i*6]; 
				myCoor[i][5]  = (int) data[102+i*6+1]; 
				myCoor[i][6]  = (int) data[102+i*6+2]; 
				myCoor[i][11] = (int) data[102+i*6+3]; 
				myCoor[i][12] = (int) data[102+i*6+4]; 
				myCoor[i][14] = (int) data[102+i*6+5]; 
			}

			screenX   = (int) data[1242];
			gamescreenY = (int) data[1243];

			sliceX = (int) data[1244];
			sliceY = (int) data[1245];
			startX = (int) data[1246];
			startY = (int) data[1247];

			if(data[1248] == 1)
				bIsMove[0] = true;
			else
				bIsMove[0] = false;

			if(data[1249] == 1)
				bIsMove[1] = true;
			else
				bIsMove[1] = false;

			if(data[1250] == 1)
				bActiveWeapon = true;
			else
				bActiveWeapon = false;

			if(data[1251] == 1)
				bActiveWeapon2 = true;
			else
				bActiveWeapon2 = false;		
			
			nEnergyMax  = (byte) data[1252];

			hero1 = new Hero(0, 0);

			hero1.setDirection((int) data[1257], true);
			hero1.setGrid((int) data[1253], (int) data[1254]);
			hero1.setPosition(((int) data[1258])*100 + 
						   ((int) data[1259]), ((int) data[1260])*100 +
						   ((int) data[1261]));
			hero1.m_fire_bar_    = (short) ((int) data[1255] * 100 + (int) data[1256]);

			if((int) data[1262] >= 0)
			{
				hero2 = new Hero(5, 1);
				hero2.setDirection((int) data[1265], true);
				hero2.setGrid((int) data[1262], (int) data[1263]);
				hero2.setPosition(((int) data[1266])*100 +
					((int) data[1267]), ((int) data[1268])*100 +
					((int) data[1269]));
				hero2.m_fire_bar_  = (short) data[1264];
			}
			
			// A hero3 slot is dropped when row 167 to 169 of myCoor has 0 in column 12.
			for (int i = 0; i < 3; i++)
			{
				if(myCoor[167+i][12] == 0)
	                       {
	                	hero3[i] = null;
	                      }
			}	
			
			// Loading writes -1000, which is below the -100 test in saveGame, so the flag survives
			// another save.
			if((int) data[1270] == 1)
				enemy[5].interval_counter_ = (int) -1000; 
			if((int) data[1271] == 1)
				enemy[6].interval_counter_ = (int) -1000; 

			// This only sets flags. Entries that are already true stay true when the saved byte is
			// 0.
			for (int i = 0; i < 24; i++)
			{
				if(data[1272+i] == 1)
					bTrackedChar[i] = true;
			}
		
			for (int i = 0; i < 5; i++)
			{
				if(data[1296+i] == 1)
					bEvent[i] = true;
				else
					bEvent[i] = false;
			}

			CurColorFilter = (byte) data[1301];
			MAX_PRICE_LEN = (byte) data[1302];
			 
			if(data[1303] == 1)
			for (int i = 0; i < bDirect2.length; i++)
				bDirect2[i] = true;
			

			txtInterval   	= 30;
			needRedraw 	= true;
		}
	}

	static final void saveGame(int slot)
	{
		try
		{
			// This layout must match loadGame byte for byte, with 1304 bytes ending at offset
			// 1303.
			byte[] data = new byte[1304];

           	data[0] = (byte) BtnNextTime;

			for (int i = 0; i < m_nBonus.length; i++)
				data[1+i] = (byte) m_nBonus[i];

			data[31] = (byte) TrackIndex;
                    data[32] = (byte) FileSize[0];
			data[33] = (byte) FileSize[1];

			for (int i= 0; i < 68; i++)
				data[34+i] = (byte) myCurBuf[i][3];

			// Six columns of rows 0 to 189 fill bytes 102 to 1241 (102 + 190*6 = 1242). Row 190 is
			// not saved.
			for (int i= 0; i < 190; i++)
			{
				data[102+i*6] = (byte) myCoor[i][0];
				data[102+i*6+1] = (byte) myCoor[i][5];
				data[102+i*6+2] = (byte) myCoor[i][6];
				data[102+i*6+3] = (byte) myCoor[i][11];
				data[102+i*6+4] = (byte) myCoor[i][12];
				data[102+i*6+5] = (byte) myCoor[i][14];
			}
			
			data[1242] = (byte) screenX;
			data[1243] = (byte) gamescreenY;

			data[1244] = (byte) sliceX;
			data[1245] = (byte) sliceY;
			data[1246] = (byte) startX;
			data[1247] = (byte) startY;

			if(bIsMove[0])
				data[1248] = 1;
			else
				data[1248] = 0;

			if(bIsMove[1])
				data[1249] = 1;
			else
				data[1249] = 0;		

			if(bActiveWeapon)
				data[1250] = 1;
			else
				data[1250] = 0;		

			if(bActiveWeapon2)
				data[1251] = 1;
			else
				data[1251] = 0;

			data[1252] = (byte) nEnergyMax;

			data[1253] = (byte) hero1.myBufX;
			data[1254] = (byte) hero1.myBufY;

			// 数值按百位拆成两个字节保存
			data[1255] = (byte) (hero1.m_fire_bar_/100);
			// A value of 1234 becomes 12 and 34, and loading rebuilds it as 12*100+34.
			data[1256] = (byte) (hero1.m_fire_bar_%100);

			data[1257] = (byte) hero1.direction_are_;

			// Positions have 8 fraction bits, and only the whole part is kept, split by hundreds,
			// so a whole part of 530 is stored as 5 and 30. Each byte is signed, so the whole part
			// must stay below 12800.
			data[1258] = (byte) ((hero1.mapX>>8)/100);
			data[1259] = (byte) ((hero1.mapX>>8)%100);
			data[1260] = (byte) ((hero1.mapY>>8)/100);
			data[1261] = (byte) ((hero1.mapY>>8)%100);

			if(hero2 != null)
			{
				// A negative byte at 1262 tells loadGame there is no hero2, so a saved grid X must
				// be 0 to 127 or hero2 is skipped on load.
				data[1262] = (byte) hero2.myBufX;
				data[1263] = (byte) hero2.myBufY;

				// Unlike hero1, this is stored as one byte, so only values from -128 to 127
				// survive a save.
				data[1264] = (byte) hero2.m_fire_bar_;

				data[1265] = (byte) hero2.direction_are_;
				data[1266] = (byte) ((hero2.mapX>>8)/100);
				data[1267] = (byte) ((hero2.mapX>>8)%100);
				data[1268] = (byte) ((hero2.mapY>>8)/100);
				data[1269] = (byte) ((hero2.mapY>>8)%100);
			}
			else
				data[1262] = -1;

			// 两个敌人的清除标记，与读取时的 1270、1271 对应
			if(enemy[5].interval_counter_ < -100)
				data[1270] = 1;
			else
				data[1270] = 0;
			if(enemy[6].interval_counter_ < -100)
				data[1271] = 1;
			else
				data[1271] = 0;

			for (int i = 0; i < 24; i++)
			{
				if(bTrackedChar[i])
					data[1272+i] = 1;
				else
					data[1272+i] = 0;
			}

			for (int i = 0; i < 5; i++)
			{
				if(bEvent[i])
					data[1296+i] = 1;
				else
					data[1296+i] = 0;
			}				

			data[1301] = (byte) CurColorFilter;
			data[1302] = (byte) MAX_PRICE_LEN;

			// Only the first entry is saved. Loading sets every bDirect2 entry from it when it is
			// 1 and leaves them as they are when it is 0.
			if(bDirect2[0])
				data[1303] = 1;
			else
				data[1303] = 0;

			// Passing true creates the store on the first save.
			rs = RecordStore.openRecordStore("shenfa_beauty", true);
			// Record ids start at 1 and addRecord takes the next free one, so slot+1 only lines up
			// when slots are first written in order 0, 1, 2.
			if(rs.getNumRecords() <= slot)
				rs.addRecord(data, 0, 1304);
			else
				rs.setRecord(slot+1, data, 0, 1304);

			rs.closeRecordStore();

		}
		catch(RecordStoreException rsE)
		{
			// A store failure drops the save without notice, and the finally block still clears
			// rs.
			return;
		}
		finally
		{
			rs = null;
		}
	}
	
	private void loadHelp_game()
	{
		// The previous txtInterval is kept in oldF before it is switched to 13.
		oldF = txtInterval;
		txtInterval 		= 13;

		StringBuffer str;
		str = new StringBuffer();
		try
		{
				InputStream in = getClass().getResourceAsStream("/data/help.txt");
				DataInputStream din = new DataInputStream(in);
				// Skips the first two bytes. readChar then takes each character as two big-endian
				// bytes.
				din.skip(2);

			   while(true)
				   {
					   // The loop ends only through EOFException, which hands the collected text
					   // to txt_string.
					   char c = din.readChar();
				   		   str.append(c);
				   }
			}
			catch(EOFException eof)
			{
				txt_string = str.toString();
			}
			catch(IOException ioe)
			{
			   ioe.printStackTrace();
			}		
		
	}  
	
	/**
	 * 资源载入
	 */
	static void loadResources()
	{
		InputStream in;
		DataInputStream din;

		try
		{

		// 地图数据从偏移 6203 开始读取
                Path = "/data/map.bin";
			in = Path.getClass().getResourceAsStream(Path);
			din = new DataInputStream(in);
			 // The tables below are read back to back with no markers, so their order and sizes
			 // must match the file: 3056, 413, 1156 and 264 bytes, then two bytes per entry for
			 // the three short tables.
			 din.skip(6203);
	   		for (int i = 0; i < myCoor.length; i++)
	        		for (int j = 0; j < myCoor[0].length; j++)
	   				myCoor[i][j] = din.readByte();

	   		for (int i = 0; i < myPathBuf.length; i++)
	        		for (int j = 0; j < myPathBuf[0].length; j++)
	   				myPathBuf[i][j] = din.readByte();

	   		for (int i = 0; i < myCurBuf.length; i++)
	        		for (int j = 0; j < myCurBuf[0].length; j++)
	   				myCurBuf[i][j] = din.readByte();

	   		for (int i = 0; i < attachtable.length; i++)
	        		for (int j = 0; j < attachtable[0].length; j++)
	   				attachtable[i][j] = din.readByte();
			
			// 每个数值由两个字节组成：高位 * 100 + 低位
			for (int i = 0; i < tableRate.length; i++)
				{
					int high = din.readByte();
					int low = din.readByte();
					
					// Both bytes are signed, so high 3 and low 45 give 345, and a negative low
					// lowers the result.
					tableRate[i] = (short) (high*100 + low);
				}

			for (int i = 0; i < m_nAttackTable.length; i++)
				{
					int high = din.readByte();
					int low = din.readByte();
					
					m_nAttackTable[i] = (short) (high*100 + low);
				}

			for (int i = 0; i < current_lookup_offsets.length; i++)
			{
				int high = din.readByte();
				int low = din.readByte();

				current_lookup_offsets[i] = (short) (high*100 + low);
			}

			}
			catch(IOException ioe)
			{
				System.out.println("load map error");
			}

   	try
   	{
   		Path = "/data/obj.txt";
   		in = Path.getClass().getResourceAsStream(Path);
   		din = new DataInputStream(in);
			// Skips the first two bytes, and then each character is read as two bytes.
			din.skip(2);
  		for (int i = 0; i < objNames.length; i++)
		{
		        stringBuffer = new StringBuffer();
		
		        // 逐个字符读取, 跳过/分隔符
		   	char c = din.readChar();
			// If no '/' comes before end of file, the EOFException is caught by the empty handler,
			// and later names keep their old values.
			while(c != '/')
		   	{
						stringBuffer.append(c);
			   	c = din.readChar();
		   	}
		
			   objNames[i] = stringBuffer.toString();
 
		        // 逐个字符读取, 跳过'\n'分隔符
		   	c = din.readChar();
			// The rest of each line after the name is read and discarded.
			while(c != '\n')
		   	{
		   			c = din.readChar();
		   	}
		}		
  	}
	   	catch(IOException ioe)
	   	{
	   	}

	}
	
}
