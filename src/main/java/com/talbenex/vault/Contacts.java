/*
 * Keeps one shared set of contacts as two parallel lists, where index i of the names pairs with
 * index i of the phones, and stores them in a private app file. Callers get the object from
 * getInstance, fill it with Load, change it through the add and remove methods or the returned
 * lists, and then call Save, which rewrites the whole file.
 */
package com.talbenex.vault;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Contacts {

	/**
	 * Created on the first getInstance call and returned to every later caller.
	 */
	private static Contacts instance = null; 
	/**
	 * nameList and phoneList must keep the same length and order, because getName, getPhone and
	 * Save use a position found in one list to read the other.
	 */
	private ArrayList<String> nameList;
	private ArrayList<String> phoneList;
	protected Contacts() {
		nameList = new ArrayList<String>();
		phoneList = new ArrayList<String>();
	}
	
	public static Contacts getInstance() {
		if(instance == null) {
			instance = new Contacts();
		}
		return instance;
    }
	
	public void addName(String name ) {
		nameList.add(name);
	}
	
	public void addPhone(String phone) {
		phoneList.add(phone);
	}
	
	public void removeName(String name) {
		int index = nameList.indexOf(name);
		if(index != -1) {
			nameList.remove(index);
		}
	}
	
	public void removePhone(String phone) {
		int index = phoneList.indexOf(phone);
		if(index != -1) {
			phoneList.remove(index);
		}
	}
	
	public void addBoth(String name, String phone) {
		nameList.add(name);
		phoneList.add(phone);
	}
	
	/**
	 * Finds the first matching phone and returns the name at the same index, or the string "none"
	 * when the phone is not present.
	 */
	public String getName(String phone) {
		String ret = "none";
		int index = phoneList.indexOf(phone);
		if(index != -1) {
			ret = nameList.get(index);
		}
		return ret;
	}
	
	public String getPhone(String name) {
		String ret = "none";
		int index = nameList.indexOf(name);
		if(index != -1) {
			ret = phoneList.get(index);
		}
		return ret;
	}
	
	/**
	 * Returns the field itself, not a copy, so removals made through it change this object
	 * directly.
	 */
	public ArrayList<String> getAllNames() {
		return nameList;
	}
	
	public ArrayList<String> getAllPhones() {
		return phoneList;
	}
	
	/**
	 * Rewrites contacts.lst from scratch in MODE_PRIVATE. Any exception is logged at verbose level
	 * and then swallowed.
	 */
	public void Save(Context context) {
		try {
		
			FileOutputStream mos = context.openFileOutput("contacts.lst", Context.MODE_PRIVATE);
			OutputStreamWriter mosw = new OutputStreamWriter(mos);
			for(int i = 0; i < nameList.size(); i++) {
				// Each line is written as name/phone. Load splits it at the last "/", since a name
				// may hold one and a number holds none.
				mosw.write(nameList.get(i).toString() + "/" + phoneList.get(i).toString() + "\n");
			}
			mosw.close();
		} catch(Exception e) { Log.v("Talbenex",String.valueOf(e.getMessage())); }
	}
	
	/**
	 * Replaces both lists with the file's pairs. If the file does not exist, the
	 * FileNotFoundException is logged and the lists keep whatever they already held.
	 */
	public void Load(Context context) {
		
		
		try {
			InputStream instream = context.openFileInput("contacts.lst");
			if(instream != null) {
				
				InputStreamReader inputstreamreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputstreamreader);
				String line = "";
				
				nameList.clear(); //being sure to clear the list :)
				phoneList.clear();
				
				while(( line = buffreader.readLine()) != null) {
					// A damaged line with no "/" yields one part and is skipped.
					String[] Parts = line.split("/(?!.*/)");
					if(Parts.length < 2) continue;
					nameList.add(Parts[0]);
					phoneList.add(Parts[1]);
				}
				buffreader.close();

			}
		}
		catch(FileNotFoundException e) {Log.v("Talbenex",String.valueOf(e.getMessage()));}
		catch(IOException e) {Log.v("Talbenex",String.valueOf(e.getMessage()));}
		
	}
	
}
