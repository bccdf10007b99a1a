/*
 * Numbers the 32 letters of the Polish alphabet from 1 in alphabetical order, with each accented
 * letter placed right after its base letter. For example, L is 15, Ł is 16 and M is 17. Q, V and X
 * have no constant, so the numbering runs on without gaps, and code that compares these values
 * compares letters in Polish order.
 */
package net.zalsatia.smarttimetable2.model;

/**
 * The alphabet letter index.
 */
public class CharIndex {
	
	public static final int A = 1;
	public static final int Ą = 2;
	public static final int B = 3;
	public static final int C = 4;
	public static final int Ć = 5;
	public static final int D = 6;
	public static final int E = 7;
	public static final int Ę = 8;
	public static final int F = 9;
	public static final int G = 10;
	public static final int H = 11;
	public static final int I = 12;
	public static final int J = 13;
	public static final int K = 14;
	public static final int L = 15;
	public static final int Ł = 16;
	public static final int M = 17;
	public static final int N = 18;
	public static final int Ń = 19;
	public static final int O = 20;
	public static final int Ó = 21;
	public static final int P = 22;
	public static final int R = 23;
	public static final int S = 24;
	public static final int Ś = 25;
	public static final int T = 26;
	public static final int U = 27;
	public static final int W = 28;
	public static final int Y = 29;
	public static final int Z = 30;
	public static final int Ź = 31;
	public static final int Ż = 32;

}
