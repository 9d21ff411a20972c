/*
 * Defines list sections keyed by a text label and builds the fixed set of 27 of them: one labelled
 * "0-9" followed by one for each capital letter A to Z. Each label is handed to the Section
 * superclass, which keeps it in mText, and getFirstChar reads it back from there.
 */
package de.renmevio.neueapps.model.objects.sections;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AlphabeticalSection extends Section {
	
	public AlphabeticalSection(String text) {
		super(text);
	}
	
	/**
	 * @return the first character
	 */
	public char getFirstChar() {
		// Returns only the first character of the label, so the digits section gives '0' and the
		// letter sections give their letter; an empty label would make charAt throw
		// StringIndexOutOfBoundsException.
		return mText.charAt(0);
	}
	
	/**
	 * Returns a list of all the AlphabeticalSections
	 */
	public static List<Section> getAlphabeticalSections(Context context) {
		// a) Add sections
		List<Section> sectionList = new ArrayList<Section>();
		// The digits section is added before A to Z, so the caller receives 27 sections in this
		// exact order and index 0 is always "0-9".
		sectionList.add(new AlphabeticalSection("0-9"));
		sectionList.add(new AlphabeticalSection("A"));
		sectionList.add(new AlphabeticalSection("B"));
		sectionList.add(new AlphabeticalSection("C"));
		sectionList.add(new AlphabeticalSection("D"));
		sectionList.add(new AlphabeticalSection("E"));
		sectionList.add(new AlphabeticalSection("F"));
		sectionList.add(new AlphabeticalSection("G"));
		sectionList.add(new AlphabeticalSection("H"));
		sectionList.add(new AlphabeticalSection("I"));
		sectionList.add(new AlphabeticalSection("J"));
		sectionList.add(new AlphabeticalSection("K"));
		sectionList.add(new AlphabeticalSection("L"));
		sectionList.add(new AlphabeticalSection("M"));
		sectionList.add(new AlphabeticalSection("N"));
		sectionList.add(new AlphabeticalSection("O"));
		sectionList.add(new AlphabeticalSection("P"));
		sectionList.add(new AlphabeticalSection("Q"));
		sectionList.add(new AlphabeticalSection("R"));
		sectionList.add(new AlphabeticalSection("S"));
		sectionList.add(new AlphabeticalSection("T"));
		sectionList.add(new AlphabeticalSection("U"));
		sectionList.add(new AlphabeticalSection("V"));
		sectionList.add(new AlphabeticalSection("W"));
		sectionList.add(new AlphabeticalSection("X"));
		sectionList.add(new AlphabeticalSection("Y"));
		sectionList.add(new AlphabeticalSection("Z"));
		
		return sectionList;
	}
}
