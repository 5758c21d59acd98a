/*
 * Checks the GenCombination helpers. GenCom picks k of the comma-separated option groups in order
 * and crosses each pick's options into %-joined strings, Descartes crosses all the groups, and
 * main prints its example's combinations as numbered lines.
 */
package com.obvafen.open;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GenCombinationTest {

	@Test
	void genComChoosesGroupsAndDescartesCrossesTheirOptions() {
		ArrayList<String> result = new ArrayList<String>();
		GenCombination.GenCom(new String[] {"a1,a2", "b1", "c1"}, 2, result);
		// The group pairs come out in the order (a,b), (a,c), (b,c); each pair containing a1,a2
		// yields two strings, which gives five in all.
		assertEquals(List.of("a1%b1", "a2%b1", "a1%c1", "a2%c1", "b1%c1"), result);

		ArrayList<String> none = new ArrayList<String>();
		// Asking for more groups than exist leaves the list empty.
		GenCombination.GenCom(new String[] {"a1", "b1"}, 3, none);
		assertEquals(List.of(), none);

		ArrayList<String> descartes = new ArrayList<String>();
		GenCombination.Descartes(new ArrayList<String>(List.of("x,y", "1,2")), descartes);
		assertEquals(List.of("x%1", "x%2", "y%1", "y%2"), descartes);
	}

	@Test
	void mainPrintsEveryCombinationOfItsExample() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GenCombination.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\r\n");
		assertEquals(8, lines.length);
		assertEquals("0: 001-home_win%002-home_win%003-home_win%005-home_win", lines[0]);
		assertEquals("7: 001-home_lose%002-home_lose%003-home_lose%005-home_win", lines[7]);
	}
}
