/*
 * Keeps one log-book string shared by every instance, and turns this instance's outgoing text into
 * an int array through RoutinBase.Conv_VettTx so it can be transmitted.
 */
package Elementi;

public class Eventi {
	public static String VettoreIn_LogBook = "";
	public static int Count_Tx=0;
	
	private RoutinBase RB = new RoutinBase();
	private String VettoreDati_Out="";
	private final int Len_Rx; 

	public Eventi()
	{
		Len_Rx=62;
	}

	public String getVetLogBook()  
	{
		return VettoreIn_LogBook;
	}	

	public void setVetLogBook(String Texto)
	{
		VettoreIn_LogBook = Texto;
	}
	
	public int[] PreparaDatiOut(int PagineLogBook)
	{
		return RB.Conv_VettTx(VettoreDati_Out);
	}
}
