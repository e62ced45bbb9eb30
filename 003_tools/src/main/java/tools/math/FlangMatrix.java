package tools.math;

import flanagan.math.ArrayMaths;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import tools.MyUtils;

/**
 * Extension of flanagan Matrix including a serialization of a Matrix into a String 
 *
 */
public class FlangMatrix extends flanagan.math.Matrix{
	
	public FlangMatrix(flanagan.math.Matrix bb) {
		super(bb);
	}
	public FlangMatrix(FlangMatrix bb) {
		super(bb);
	}
	public FlangMatrix(BigInteger[][] twoD) {
		super(twoD);
	}
	public FlangMatrix(BigDecimal[][] twoD) {
		super(twoD);
	}
	public FlangMatrix(java.util.Vector<Object>[] twoDv) {
		super(twoDv);
	}
	public FlangMatrix(ArrayList<Object>[] twoDal) {
		super(twoDal);
	}
	public FlangMatrix(ArrayMaths[] twoD) {
		super(twoD);
	}
	public FlangMatrix(int[][] twoD) {
		super(twoD);
	}
	public FlangMatrix(long[][] twoD) {
		super(twoD);
	}
	public FlangMatrix(float[][] twoD) {
		super(twoD);
	}
	public FlangMatrix(double[][] twoD) {
		super(twoD);
	}
	public FlangMatrix(int numberOfRows, int numberOfColumns, double constant) {
		super(numberOfRows, numberOfColumns, constant);
	}
	public FlangMatrix(int numberOfRows, int numberOfColumns) {
		super(numberOfRows, numberOfColumns);
	}
	
	
	
	
	
	
	
   /**
    * Columns are separated by "," and rows by ";"; the 2x2 matrix of 1,2 and 3,4 gives
    * "[1.0,2.0;3.0,4.0]", which deserialize reads back.
    */
   @Override
   public String toString(){
       StringBuilder sb = new StringBuilder().append("[");
       for (int i=0; i<this.getNrow(); i++){
           for (int j=0; j<this.getNcol(); j++){
               sb.append(this.getElement(i, j));
               if (j<this.getNcol()-1) sb.append(",");
           }
           if (i<this.getNrow()-1) sb.append(";");

       }
       return sb.append("]").toString();
   }
   
   
   /*
    * Matrix2String
    */
   public String serialize(){
	   return toString();
	   
   }
   
   /*
    * deserialize string
    */
   public static FlangMatrix deserialize(String s) throws ParseException{
	   //delete all [] and spaces
	   s=MyUtils.removeChars(s, 2, "[] \t");
	   
       //delete all spaces
	   s=s.replace(" ","");
       //delete all tabs
	   s=s.replace("\t","");
	   
	   // StringTokenizer skips empty tokens, so "1,2;;3,4" is two rows, and an input without any
	   // row gives a 0x0 matrix.
	   StringTokenizer tok=new StringTokenizer(s, ";");
	   //the rows
	   int rows=tok.countTokens();
	   //the columns (have to be tested for each row)
	   int cols=0;
	   //it's the row count
	   int row=0;
	   //the matrix to be returned
	   double[][] m=null;
	   
	   //walk through all rows
	   while(tok.hasMoreTokens()){
		   // The first row fixes the column count; every later row must match or a ParseException
		   // naming the row is thrown.
		   StringTokenizer tok2=new StringTokenizer(tok.nextToken(), ",");
		   //the first row will use this loop
		   if (m==null){
			   //get the column length
			   cols=tok2.countTokens();
			   //create the Matrix
			   m=new double[rows][cols];
		   }else{
			   //check the number of columns
			   if (tok2.countTokens()!=cols) throw new ParseException("column number mismatch in row "+row, 0);
		   }
		   //the current column
		   int col=0;
		   //get all columns
		   while (tok2.hasMoreTokens()){
			   //parse the double value
			   try{
				   // Double.parseDouble accepts "Infinity" and "NaN" but not "inf".
				   m[row][col]=Double.parseDouble(tok2.nextToken());
				   //next column
				   col++;
			   }catch (NumberFormatException nfe){
				   // The ParseException offset is always 0; the position is only in the message.
				   throw new ParseException("invalid number found at row:"+row+", col:"+col, 0);
			   }
		   }
		   //next row
		   row++;
	   }
		   
	   //return the matrix
	   if (m==null) return new FlangMatrix(0,0);
	   
	   //return the matrix
	   return new FlangMatrix(m);
   }
	

}
