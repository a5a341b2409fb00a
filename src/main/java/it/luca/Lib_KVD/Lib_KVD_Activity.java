/*
 * Shows a virtual keypad panel: a two-row, sixteen-character display, sixteen keys, eight area
 * icons, four status icons and a connect/disconnect button, laid out in height units derived from
 * the screen. A background MainProducer thread posts a message to mainHandler about every 21 ms,
 * and these ticks on the main thread drive the connection delay, the hold timers of the keys and
 * the button, and GestioneTastiera, which plays beeps, redraws changed display text and blinks
 * icons from the Tastiera fields. Key releases hand the key number to Tastiera, while connecting
 * and disconnecting go through SetImpostazioni_Connetti, SetImpostazioni_Connetti_x and
 * Disconnetti, which keep VG.StatoConnessione_Gen current. The lifecycle methods move that state
 * between 10, 50, 15 and 0 so that a rotation, a trip to the background or a recreated activity
 * either resumes the connection or tears it down.
 */
package it.luca.Lib_KVD;

import Base.Tavole;
import Base.VG;

import Elementi.Gestione;
import Elementi.RoutinBase;
import Elementi.Tastiera;

import WelmeLia.Effect;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
/** 
 * 
 * @brief Classe per gestire tutti gli stati legati al display e alla tastiera
  */
public class Lib_KVD_Activity extends Activity {

	// Variabili Private 
	
	//**********************************************************************************************
	
	private static Gestione Gest;
	
	// Produttore dei messaggi periodici per l'handler
	private static MainProducer mainProducer;
	
	// Variabili Legate al Quadro
	private static RoutinBase RB = new RoutinBase();
	/**
	 * Icon tables indexed [row][element], with rows picked by use. For IconeTasti: 0 while
	 * disconnected, 1 for a released key of a connected panel, 2 while pressed, 4 after a long
	 * hold and 5 for the pop-up above a key. IconeAree and IconeLed use row 0 while disconnected,
	 * 1 for unlit and 2 for lit. All are static, so a recreated activity shares them until
	 * Ini_Bottoni_Immagini rebuilds them.
	 */
	private static Drawable[][] IconeTasti = null;
	private static Drawable[][] IconeAree = null;
	private static Drawable[][] IconeLed = null;
	private static Drawable[] TipoDisplay = null;
	/**
	 * View arrays filled by Ini_Bottoni_Immagini. B_key holds keys 0 to 15 in row-major 4x4 order,
	 * where row = index / 4, as CreaSegnalazione_Visiva assumes. Iw_Aree holds the eight area
	 * icons, Iw_LedTecnici the four status icons, and T_Display the two display rows of sixteen
	 * cells.
	 */
	private static Button[] B_key = null;
	private static ImageView[] Iw_Aree = null;
	private static ImageView[] Iw_LedTecnici = null;
	private static TextView[][] T_Display = null;
	private static boolean LampeggioTesto = false;
	
	// Variabili per gestione tastiera
	private static int N_TastoTastieraPremuto = 0;
	/**
	 * Set by mainHandler once a key has been held for the long-press time, copied into
	 * Tastiera.TastoFunzione on release and then cleared, so each press reports only its own hold
	 * state.
	 */
	private static boolean PremutoTastoTastiera_Funzione = false;
	/**
	 * Countdown for holding the Disconnect button. It is set to 50 on press and decremented once
	 * per handler tick while connected; a release at 4 or less disconnects.
	 */
	private static int CountTastoTastiera_Exit = 0;
	/**
	 * Countdown for a key long press: 50 on press and 0 on release. mainHandler acts when it
	 * reaches 1, after 49 ticks.
	 */
	private static int CountTempoFunzione = 0;
	
	// Variabile per gestione Blink
	private static int Tempo_Blink_Slow_OnOff = 10;
	/**
	 * Blink timers advance one step per handler tick. The first slow phase ends after 11 ticks
	 * (limit 10); after that, the slow blink stays on for 17 ticks and off for 90 ticks (limits 16
	 * and 89, plus the reset tick). The fast blink switches every 22 ticks. At about 21 ms a tick
	 * this is roughly 0.36 s on and 1.9 s off, and 0.46 s per fast phase.
	 */
	private static int Tempo_Blink_Slow = 0;
	private static int Tempo_Blink_Fast = 0;
	private static boolean Stato_Blink_Slow = false;
	private static boolean Stato_Blink_Fast = false;
	
	// Variabili per gestione riching applicazione
	private static boolean Richiesta_Out_Programma = false;
	/**
	 * Gate for all keyboard and display work in mainHandler. It is set on a successful connect, in
	 * onResume and when onCreate or onRestart resume a connection. It is cleared by Disconnetti,
	 * onPause, onStop and onDestroy.
	 */
	private static boolean AbilitaScrittura_Display = false;
	
	// Notifica programma in Background
	private static final int NOTIFICATION_ID = 999;
	/**
	 * Posted under NOTIFICATION_ID by vibrateNotification when the activity is stopped while
	 * connected. The same ID is cancelled when onCreate or onRestart resume state 50, and by
	 * onDestroy on exit.
	 */
	private static android.app.Notification notification;
	private static NotificationManager notificationManager;
	
	// Immagini
	private static boolean Icone_mdpi_Grandi = false;
	
	// Dimensione Char Display
	private static int W_Char_Display = 0;
	private static int H_Char_Display = 0;
	
	//***********************************************************************************************
	// Variabili di istanza
	private LinearLayout LL_KeyOut;
	/**
	 * Layout sections resized in onCreate; they are bound by Ini_Bottoni_Immagini, so they stay
	 * null until it has run.
	 */
	private LinearLayout LL_IconeSistema;
	private LinearLayout LL_Aree;
	private LinearLayout LL_Pulsantiera;
	private TableLayout TL_Display_16x2;
	private TableLayout TL_Tasti_4x4;
	private Button B_Connetti;
	public AlertDialog alertDialog;
	private Toast toast;	
	private Activity hostActivity;
	ImageView image;
	private ProgressDialog progress;
	/**
	 * Bounds of the pop-up image above a pressed key, recomputed by CreaSegnalazione_Visiva on
	 * every key press.
	 */
	int Image_cf_W = 0;
	int Image_cf_H = 0;
	int Image_cf_X = 0;
	int Image_cf_Y = 0;
	int Dimensioni_Tasto_cf = 1;
	
	
	// Variabili x gestione Suoni
	private Effect Effect_AudioTasti;
	private Effect Effect_Audio_BeepError;
	private Effect Effect_Audio_BeepFast;
	private Effect Effect_Audio_BeepFastLoop;
	private Effect Effect_Audio_BeepNormal;
	private Effect Effect_Audio_BeepSlow;
	private Effect Effect_Audio_BeepSlowLoop;
	/**
	 * 0 while no loop sound plays and 10 once the matching loop has been started. GestioneTastiera
	 * uses these flags so a loop starts only once, and is stopped and reloaded when its sound
	 * request ends.
	 */
	private int LoopSound_Fast = 0;
	private int LoopSound_Slow = 0;
	
	// Variabili per il debug
	private RoutinBase routinBase = new RoutinBase();
	
	private int TConr = 0;		
	
	
	@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		
		// x Threais in Background
		//--------------------------------------------------
   	    hostActivity=this;
      	// Above Gingerbread, a thread policy built with permitAll means StrictMode flags nothing
      	// on the main thread, where mainHandler and every connection call of this class run.
      	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
      		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      		StrictMode.setThreadPolicy(policy);
      	}
      	//--------------------------------------------------
      	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before Ini_Bottoni_Immagini looks up its views.
		setContentView(R.layout.keydisplay);

		// Creo la notifica x gestire la connessione quando il programma e' in background
  		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		
      	//Capisco quale Mobile c'è
      	//-------------------------------------------------------
      	DisplayMetrics metrics = new DisplayMetrics();
      	getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width_d=getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	    int height_d=getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		int Dpi = metrics.densityDpi;
        // Divides the diagonal in pixels by densityDpi to get inches. For 1080 x 1920 at 480 dpi,
        // sqrt(1080² + 1920²) ≈ 2203 px and 2203 / 480 ≈ 4.6, so it is a phone and portrait is
        // locked. For 1600 x 2560 at 320 dpi the result is about 9.4, so the orientation follows
        // the sensor and the display is marked for resizing.
        double Diagonale_X = Math.sqrt(width_d*width_d+height_d*height_d); 
    	double DimensionePollici = Diagonale_X/Dpi;
    	if (DimensionePollici < 7)
    	{	
    		// Setto la versione per Telefono Normali         		
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		VG.Ridimensionamento_Display = false;
    	}
    	else
      	{
    		// Setto la versione per Tablet
      		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      		VG.Ridimensionamento_Display = true;
      	}
    	
      	// Verifico Icone x Dimensione Schermo
		if (  width_d <= 600 )
		{
			// Screens wider than 600 px choose the larger icon set. Ini_Bottoni_Immagini reads
			// this flag, so it has to be set before that call.
			Icone_mdpi_Grandi = false;
		}
		else
		{
			Icone_mdpi_Grandi = true;
		}
		
		
		
      	// Inizializzo immagini efettuo il ridimesionamento in caso il programma giri sul tablet
      	//**************************************************************************************
		Ini_Bottoni_Immagini();
		//**************************************************************************************
		
		if ( DimensionePollici >= 7)
		{
			if ( getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
	    		LL_KeyOut.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			else if ( getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// Recupero il rapporto tra W e H
				double W2 = (double)width_d/height_d;
				// In landscape on a large screen, the keyboard column gets a width of
				// height²/width, which gives it the proportions of the portrait screen. On 2560 x
				// 1600, W2 = 1.6 and W1 = 1600 / 1.6 = 1000 px, a 1000 x 1600 column.
				int W1 = (int) (height_d/W2);
	    		LL_KeyOut.setLayoutParams(new LinearLayout.LayoutParams(W1, LayoutParams.MATCH_PARENT));
			}
		}

		
		//**************************************************************************************
		
		// Inizializzo i Suoni
		Effect_AudioTasti = new Effect(this,R.raw.button1);
		Effect_Audio_BeepError = new Effect(this,R.raw.beeperror);
		Effect_Audio_BeepFast = new Effect(this,R.raw.beepfast);
		Effect_Audio_BeepNormal = new Effect(this,R.raw.beepfast);
		Effect_Audio_BeepSlow = new Effect(this,R.raw.beepslow);
		Effect_Audio_BeepSlowLoop = new Effect(this,R.raw.beepslowloop);
		Effect_Audio_BeepFastLoop = new Effect(this,R.raw.beepfastloop);
		
		// Ridistribuisco il display in 16 unita' di altezza
        
        float Unita = (height_d-15)/16;
        // Unita is computed with integer division before being stored as a float: for a 1280 px
        // tall screen, (1280 - 15) / 16 = 79. The sections then get 1.5, 3, 1.5, 8 and 1.5 units,
        // that is 118, 237, 118, 632 and 118 px, 15.5 units in all.
        LL_IconeSistema.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(Unita+ Unita*.5)));
        TL_Display_16x2.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(Unita+2*Unita)));
        LL_Aree.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(Unita+ Unita*.5)));
        TL_Tasti_4x4.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(Unita+7*Unita)));
        LL_Pulsantiera.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(Unita+ Unita*.5)));
                               
		// Imposto il Quadro LOGIN al STATO OFF
		//noinspection deprecation
		image = (ImageView)findViewById(R.id.Iw_xx);
        // The pop-up image starts from row 5 of the key icons; CreaSegnalazione_Visiva later gives
        // it its size and position.
        image.setBackgroundDrawable(IconeTasti[5][0]);
        image.setVisibility(View.VISIBLE);
        
        
        // Now that the views are bound, the button and the off panel are drawn before the state
        // switch below adjusts them. The stored cell size is cleared so that
        // GestImmaginiTastiera_x_Stati makes SettaDimCarattereDisplay measure the cells again.
        Gestione_Tasto_Connetti(10);
    	W_Char_Display=0;
    	H_Char_Display=0;
    	GestImmaginiTastiera_x_Stati(0);
    	SetTastieraSempreInPrimoPiano(false);
    	
    	// Imposto la variabile che manitiene l'orientazione
		VG.New_Orientation = getApplicationContext().getResources().getConfiguration().orientation;
		// The orientation stored here is what onStop compares against to tell a rotation from a
		// real move to the background.
		if (VG.Old_Orientation != VG.New_Orientation)
		{
			VG.Old_Orientation = VG.New_Orientation;	
		}
        
		// Creiamo un Produttore x Eventuale segnalazione degli stati 
		// The producer posts to the handler of the instance that started it: one left by an earlier
		// instance is ended, and this instance starts its own.
		if (mainProducer != null)
		{
			mainProducer.running=false;
			mainProducer=null;
		}
		// Resumes from the state the previous instance left behind. 0 starts idle with the
		// producer running; 5 starts a connection attempt. 15, set by onDestroy while connected,
		// and 50, set by onStop while connected, both restore the connected panel in state 10. Any
		// other value is reset through Disconnetti to 0.
		switch (VG.StatoConnessione_Gen)
		{
			case 0:
				if  (mainProducer == null)
	          	{
					mainProducer = new MainProducer();
					mainProducer.running=true;
					mainProducer.start();
	          	}
				Gestione_Tasto_Connetti(10);
		    	GestImmaginiTastiera_x_Stati(0);
		    	break;
		   
			case 5:
				// The producer has to run after this call, because the actual connection attempt
				// is started by mainHandler once its delay has elapsed.
				SetImpostazioni_Connetti(null);
				if  (mainProducer == null)
	          	{
					mainProducer = new MainProducer();
					mainProducer.running=true;
					mainProducer.start();
	          	}
				break;
				
			case 15:
				mainProducer = new MainProducer();
				mainProducer.running=true;
				mainProducer.start();
				AbilitaScrittura_Display = true;
				// The static Gest connection object is left as it was, so only the panel, the
				// display gate and the state are restored.
				VG.StatoConnessione_Gen = 10;
				Gestione_Tasto_Connetti(10);
		    	GestImmaginiTastiera_x_Stati(1);
				break;
			
			case 50:
				mainProducer = new MainProducer();
				mainProducer.running=true;
				mainProducer.start();
				// Removes the notification that onStop posted when the app went to the background.
				notificationManager.cancel(NOTIFICATION_ID);
				VG.StatoConnessione_Gen = 10;
				AbilitaScrittura_Display = true;
				// Riporto il Quadro LOGIN al STATO ON
				Gestione_Tasto_Connetti(10);
		    	GestImmaginiTastiera_x_Stati(1);
				break;
				
			default :
				GestioneStatiApplicazione(0,
				"onCreate con < StatoConnessione_Gen > in default");
				VG.StatoConnessione_Gen = 0;
				Gestione_Tasto_Connetti(10);
		    	GestImmaginiTastiera_x_Stati(0);
				break;
		
		}
		
	} 
		
	//
	// Gestione Tastiera esterna
	//	
        
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Every key is reported as handled; Back only opens the confirmation dialog, and is kept
    	// from the superclass, which would finish the activity when the key is released.
    	if (keyCode != KeyEvent.KEYCODE_BACK)
    		super.onKeyDown(keyCode, event);
		switch(keyCode)
		{ 
			case KeyEvent.KEYCODE_BACK:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	builder.setTitle(R.string.Sistema);
            	// The dialog text and icon depend on whether a connection is up (state 10); both
            	// variants include the system description from VG.Dati_Impianto_0.
            	if ( VG.StatoConnessione_Gen == 10)
            	{
            		builder.setIcon(R.drawable.anomaliaxx);
            		String app = getString(R.string.Mess_DisconnettiTastVirt,VG.Dati_Impianto_0.getDescrizione());
            		builder.setMessage(app);         		
            	}
            	else
            	{
            		builder.setIcon(R.drawable.sistema);
            		String app = getString(R.string.Mess_Chiudi_TastVitr , VG.Dati_Impianto_0.getDescrizione());
            		builder.setMessage(app);
            	}
				builder.setPositiveButton(R.string.Si, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{
						 // The exit flag is set before Disconnetti and finish so that onStop and
						 // onDestroy take their exit branches, where onDestroy stops the producer
						 // and cancels the notification. Passing 1 to Disconnetti suppresses the
						 // disconnection toast.
						 Richiesta_Out_Programma = true;
						 // Forzo la disconnesione
					   	 Disconnetti(null,1);
					   	 setResult(RESULT_OK);
					   	 VG.StatoGen_Applicazione = 2;
					   	 finish();
					}});
				builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){}});
				builder.create();
				builder.show();
			    break;
				
			default:
				break;
		}
    	return true;
    }
    
	/**
	 * Keeps the screen awake while true. It is set when a connection attempt starts, and cleared
	 * by Disconnetti and during onCreate.
	 */
	private void SetTastieraSempreInPrimoPiano(boolean b) {
		if ( b )
		{
			hostActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		}
		
	}

	/**
	 * Sets the text of all 32 character cells to 1.7 times the width of the first cell, in pixels;
	 * for example, a 30 px cell gives 51 px text. It acts only when the first cell's size has
	 * changed, so zeroing W_Char_Display and H_Char_Display forces a recompute. Before layout the
	 * size is 0 and nothing happens. Any exception leaves the sizes untouched.
	 */
	private void SettaDimCarattereDisplay() {
		try {
			int App_H=T_Display[0][0].getHeight();
			int App_W=T_Display[0][0].getWidth();
			if ( W_Char_Display!=App_W || H_Char_Display != App_H)
			{
				W_Char_Display=T_Display[0][0].getWidth();
		    	H_Char_Display=T_Display[0][0].getHeight();
		    	int W = T_Display[0][0].getWidth();
		    	for (int i = 0 ; i < 16 ; i++)
		    	{
		    		T_Display[0][i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (W*1.7));
		    		T_Display[1][i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (W*1.7));
		    	}
			}
		}
		catch (Exception In_ee)
		{
			
		}
		
		
	}

	// Routine legate al Display
	//
	//**********************************************************
    public void GestioneTastiera()
    {
    	
    	// Runs once per handler tick while connected. Tastiera.Tipo_Suono selects the beep: 1
    	// clears the request; 3, 4 and 6 beep with a period of 12, 20 and 38 ticks; 5 plays the
    	// error sound once. A Tastiera.Ripetizione_Suono of -1 repeats without end (types 3 and 6
    	// through a looping sound), while N > 1 plays N beeps and then sets the type back to 0.
    	switch (Tastiera.Tipo_Suono){
    		
    		case 1: 
    			Tastiera.Tipo_Suono = 0;
    			Tastiera.Count_Suono = -1;
    			Tastiera.Ripetizione_Suono= -1;
    		    break;
    		    
    		case 3:
    			// Count_Suono is the tick countdown, and a beep fires when it is 0 or less. The
    			// count is set back to 12 and the decrement below makes it 11, so the next beep
    			// comes 12 ticks later. With Ripetizione_Suono = 3: a beep with 2 left, a beep
    			// with 1 left, then a final beep that sets the type to 0, three beeps 12 ticks
    			// apart.
    			if (Tastiera.Count_Suono <= 0)
    			{
    				if ( Tastiera.Ripetizione_Suono == -1 )
    				{
    					if ( LoopSound_Fast == 0 )
    					{
    						LoopSound_Fast = 10;
    						// Imposto il livello del volume x il LOOP
    						Effect_Audio_BeepFastLoop.Loop(	VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
      					}
    					Tastiera.Count_Suono = 12;
    				}	
    				else
    				{
    					if ( Tastiera.Ripetizione_Suono == 1 )
    					{
    						Tastiera.Tipo_Suono = 0;
        					Tastiera.Ripetizione_Suono = 0;
        					Effect_Audio_BeepFast.Stop();
    						Effect_Audio_BeepFast.play(	VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
    					}
    					else if (	Tastiera.Ripetizione_Suono > 1 )
    					{
    						Tastiera.Ripetizione_Suono-- ;
    						Effect_Audio_BeepFast.play(	VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
    						Tastiera.Count_Suono = 12;
    					}
    				}
    			}
    			Tastiera.Count_Suono --;
    			break;
    			
    	    	case 4:
    	    		if (Tastiera.Count_Suono <= 0)
        			{
    	    			if ( Tastiera.Ripetizione_Suono == -1 )
        				{
    	    				// Type 4 has no loop sound, so the endless case plays one normal beep
    	    				// every 20 ticks.
    	    				Effect_Audio_BeepNormal.play(VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
        					Tastiera.Count_Suono = 20;
        				}	
        				else
        				{
        					if ( Tastiera.Ripetizione_Suono == 1 )
        					{
        						Tastiera.Tipo_Suono = 0;
        						Tastiera.Ripetizione_Suono = 0;
        						Effect_Audio_BeepNormal.play(VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
        					}
        					else if (	Tastiera.Ripetizione_Suono > 1 )
        					{
        						Tastiera.Ripetizione_Suono-- ;
        						Effect_Audio_BeepNormal.play(VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
        						Tastiera.Count_Suono = 20;
        					}
        				}
        			}
        			Tastiera.Count_Suono --;
        			break;
    		    		
    	    	case 5:
    	    		Tastiera.Tipo_Suono = 5;
    	    		// The type returns to 0 in the same tick, so each request of type 5 gives one
    	    		// error sound.
    	    		Effect_Audio_BeepError.play(VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
    	    		Tastiera.Tipo_Suono = 0;
    	    		break;
    	    	
    	    	case 6: 
    	    			if (Tastiera.Count_Suono <= 0)
    	    			{
    	    				if ( Tastiera.Ripetizione_Suono == -1 )
    	    				{
    	    					if ( LoopSound_Slow == 0 )
    	    					{
    	    						LoopSound_Slow = 10;
    	    						// Imposto il livello del volume x il LOOP
    	    						Effect_Audio_BeepSlowLoop.Loop(	VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
    	    					}
    	    					// A new slow loop is started only while LoopSound_Slow is 0; after
    	    					// that, the count just restarts every 38 ticks while the loop
    	    					// keeps playing.
    	    					Tastiera.Count_Suono = 38;
    	    				}	
    	    				else
    	    				{
    	    					if ( Tastiera.Ripetizione_Suono == 1 )
    	    					{
    	    						Tastiera.Tipo_Suono = 0;
    	    						Tastiera.Ripetizione_Suono = 0;
    	    						Effect_Audio_BeepSlow.play(VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
    	    					}
    	    					else if (	Tastiera.Ripetizione_Suono > 1 )
    	    					{
    	    						Tastiera.Ripetizione_Suono-- ;
    	    						Effect_Audio_BeepSlow.play(VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
    	    						Tastiera.Count_Suono = 38;
    	    					}
    	    				}
    	    			}
    	    			Tastiera.Count_Suono --;
    	    			break;
    	    	
    	    			
    	    	default :
    	    		break;
    		
    		}
    	
    	// Suono Veloce
    	if ( Tastiera.Tipo_Suono != 3 || Tastiera.Ripetizione_Suono != -1 || LoopSound_Fast != 10 )
    	{
    		// Ends a running fast loop once the request is no longer the endless type 3. The loop
    		// is stopped at the current level and reloaded with LoadLoop, then the flag returns to
    		// 0 so the next endless request starts it again.
    		if ( LoopSound_Fast != 0 )
    		{
    			Effect_Audio_BeepFastLoop.StopLoop(	VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
    			Effect_Audio_BeepFastLoop.LoadLoop(this,R.raw.beepfastloop); 
				LoopSound_Fast = 0;
    			
    		}
    	}    	
    	// Suono Lento
    	if ( Tastiera.Tipo_Suono != 6 || Tastiera.Ripetizione_Suono != -1 || LoopSound_Slow != 10 )
    	{
    		// Same for the slow loop and the endless type 6.
    		if ( LoopSound_Slow != 0 )
    		{
    			Effect_Audio_BeepSlowLoop.StopLoop(	VG.LivelloAudioAll[(int) VG.LivelloAudioAll[9]]);
    			Effect_Audio_BeepSlowLoop.LoadLoop(this,R.raw.beepslowloop);
				LoopSound_Slow = 0;
    		}
    	}    	
	    	
    	
    	
		// Gestione Display
    	for ( int i = 0 ; i < 16 ; i++ )
		{
			// Verifico se ci sono diff tra il Display1 e Display1_OLD
			if (Tastiera.Display1[i] != Tastiera.Old_Display1[i] || Tastiera.Display2[i] != Tastiera.Old_Display2[i])
			{
				// Aggiorno il mio array con i nuovi valori
				System.arraycopy(Tastiera.Display1,0,Tastiera.Old_Display1,0,16);
				System.arraycopy(Tastiera.Display2,0,Tastiera.Old_Display2,0,16);
				// One changed cell is enough to copy both full lines into the Old arrays, which is
				// why the scan stops there. Setting T_BlinkTesto to 21 makes the check below
				// refresh in this same tick, and clearing LampeggioTesto makes that refresh show
				// the full text.
				Tastiera.T_BlinkTesto = 21;
				LampeggioTesto = false;
				break;	
			}
		}
		if ( Tastiera.T_BlinkTesto > 10 )
		{
			if ( Tastiera.Lampeggio_D2[0]== 16 && LampeggioTesto)
			{
				SetDisplay_L1(Tastiera.Display1);
				int[] App = {32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32};
				System.arraycopy(Tastiera.Display2,0,App,0,Tastiera.Lampeggio_D2[1]);
				SetDisplay_L2(App);
				LampeggioTesto = false;
			}
	        else
			{
	        	SetDisplay_L1(Tastiera.Display1);
	    		SetDisplay_L2(Tastiera.Display2);
	        	LampeggioTesto = true;
			}
			Tastiera.T_BlinkTesto = 0;
	
		}
		else
		{
			Tastiera.T_BlinkTesto++;
		}
    	// Gestisco tutti i Blink delle icone
		
    	// Setto il blink Slow 
		if (Tempo_Blink_Slow >= Tempo_Blink_Slow_OnOff)
		{
			Tempo_Blink_Slow=0;
			if (!Stato_Blink_Slow)
			{
				Stato_Blink_Slow=true;
				// The new limit sets how long the phase just entered lasts: 16 ticks for on and 89
				// for off.
				Tempo_Blink_Slow_OnOff = 16;
			}
			else
			{
				Stato_Blink_Slow=false;
				Tempo_Blink_Slow_OnOff = 89;
			}
		}
		else
		{
			Tempo_Blink_Slow++;
		}

    	// Setto il blink FAST
		if (Tempo_Blink_Fast >= 21)
		{
			Tempo_Blink_Fast=0;
			if (!Stato_Blink_Fast)
			{
				Stato_Blink_Fast=true;
			}
			else
			{
				Stato_Blink_Fast=false;
			}
		}
		else
		{
			Tempo_Blink_Fast++;
		}
		
			
		// Gestisco il campionamento degli stati delle icone
		// 0 spento, 1 acceso, 2 lampeggio veloce, 4 lampeggio lento
		for (int i = 0; i < 4 ; i++){
			// Each blinking state switches between row 1 and row 2 of the icon table. A value
			// other than 0, 1, 2 or 4 leaves the icon as it was last drawn.
			switch (Tastiera.System_Led[i])
			{
				case 0:
					Iw_LedTecnici[i].setBackgroundDrawable(IconeLed[1][i]);
					break;
					
				case 1:
					Iw_LedTecnici[i].setBackgroundDrawable(IconeLed[2][i]);
					break;
					
				case 2:
					if (Stato_Blink_Fast)
					{
						Iw_LedTecnici[i].setBackgroundDrawable(IconeLed[2][i]);
					}
					else
					{
						Iw_LedTecnici[i].setBackgroundDrawable(IconeLed[1][i]);
					}
					break;
					
				case 4:
					if (Stato_Blink_Slow)
					{
						Iw_LedTecnici[i].setBackgroundDrawable(IconeLed[2][i]);
					}
					else
					{
						Iw_LedTecnici[i].setBackgroundDrawable(IconeLed[1][i]);
					}
					break;
					
				default:
					break;
			}
		}
    	
		for (int i = 0; i < 8 ; i++)
		{
			// The same mapping applies to the eight area icons, read from Tastiera.Area_Led.
			switch (Tastiera.Area_Led[i])
			{
				case 0:
					Iw_Aree[i].setBackgroundDrawable(IconeAree[1][i]);
					break;
					
				case 1:
					Iw_Aree[i].setBackgroundDrawable(IconeAree[2][i]);
					break;
					
				case 2:
					if (Stato_Blink_Fast)
						Iw_Aree[i].setBackgroundDrawable(IconeAree[2][i]);
					else
						Iw_Aree[i].setBackgroundDrawable(IconeAree[1][i]);
					break;
					
				case 4:
					if (Stato_Blink_Slow)
						Iw_Aree[i].setBackgroundDrawable(IconeAree[2][i]);
					else
						Iw_Aree[i].setBackgroundDrawable(IconeAree[1][i]);
					break;
					
				default:
					break;
			}
		}
    }
	
    
	/**
	 * Writes each of the first 16 codes as one character, one TextView cell per code, so Dato
	 * needs at least 16 entries.
	 */
	private void SetDisplay_L1(int[] Dato) {
		for ( int i = 0 ; i < 16 ; i++ )
		{
			T_Display[0][i].setText("" + (char)Dato[i]);
		}

	}

	private void SetDisplay_L2(int[] Dato) {
		for ( int i = 0 ; i < 16 ; i++ )
		{
			T_Display[1][i].setText("" + (char)Dato[i]);
		}
		
	}
    
    
    
	/**
	 * Clicks do nothing; all button behaviour lives in B_onTouch.
	 */
	public void B_onClick(View v) {
	}
    /**
     * The view's tag, set in Ini_Bottoni_Immagini, picks the target: 100 is the connect button and
     * 0 to 15 are the keypad keys. Only DOWN and UP are acted on. On UP a key is reported to
     * Tastiera as number 1 to 16 together with the long-press flag, and
     * Tastiera.RichiestaTxTastiera is raised to 1001. Returning false lets the button's own touch
     * handling run as well.
     */
    public boolean B_onTouch(View v, MotionEvent event) {
		// Modifico lo sfondo !!!!
		int Nome =Integer.parseInt(v.getTag().toString());
		switch (Nome)
		{
			
			// Tasto Connetti
			case 100:
				if (event.getAction() == MotionEvent.ACTION_DOWN )
				{
					Gestione_Tasto_Connetti(2);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP )
				{
					Gestione_Tasto_Connetti(1);
				}
				break;
				
			default:
		
				if (event.getAction() == MotionEvent.ACTION_DOWN )
				{
					BackgroundTasti(Nome,2);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP )
				{
					BackgroundTasti(Nome,1);
					Tastiera.Tasto_Premuto = Nome + 1 ;
					Tastiera.TastoFunzione = PremutoTastoTastiera_Funzione;
					Tastiera.RichiestaTxTastiera = 1001;
					PremutoTastoTastiera_Funzione = false;
				}
				break;
		}	
		return false;
	}	
 
    /**
     * Modal selects the icon row for key Numero. Row 2 (press) starts the 50-tick long-press
     * countdown, records the key for mainHandler, shows the pop-up, plays the key sound and
     * vibrates. Row 1 (release) stops the countdown and hides the pop-up. Row 4, set by
     * mainHandler after a long hold, changes only the icon.
     */
    private void BackgroundTasti(int Numero, int Modal)
    {
    	B_key[Numero].setBackgroundDrawable(IconeTasti[Modal][Numero]);
		if (Modal==1)
		{
			CountTempoFunzione=0;
			CreaSegnalazione_Visiva(false,Numero);
		}
		else if (Modal==2)
		{
			CountTempoFunzione=50;
			N_TastoTastieraPremuto = Numero;
			CreaSegnalazione_Visiva(true,Numero);
			Effect_AudioTasti.play(VG.LivelloAudioTasto[(int) VG.LivelloAudioTasto[9]]);
			// Parte il Vibrator
			Vibrator vb; 
			vb = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
			// Both entries use the duration selected by element 9 of VG.TempoVibrazione, so the
			// wait and the vibration are equally long.
			long[] pattern = { 
						VG.TempoVibrazione[VG.TempoVibrazione[9]], 
						VG.TempoVibrazione[VG.TempoVibrazione[9]]
					};
			// Repeat index -1 runs the pattern once: a wait, then one vibration.
			vb.vibrate(pattern, -1); 
		}
    }
	/**
	 * Places the pop-up image just above the pressed key's row. X is the key's left edge; Y is the
	 * row top (table top plus row top) moved up by 1.2 key heights; the height is 1.3 key heights
	 * and the width is that of key 0. For a row top of 900 and keys 100 px high, Y = 780 and H =
	 * 130, so the image spans 780 to 910 and overlaps the key by 10 px.
	 */
	private void CreaSegnalazione_Visiva(boolean Visible,int Numero) {
		if (Visible)
		{
			
			image.setBackgroundDrawable(IconeTasti[5][Numero]);
		
	    	int widthPixels=getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		    int heightPixels=getApplicationContext().getResources().getDisplayMetrics().heightPixels;

			TableLayout Tabella_Tasti = (TableLayout) findViewById(R.id.TL_Tasti_4x4);
			TableRow Riga1 = (TableRow) findViewById(R.id.T_Row1);
			TableRow Riga2 = (TableRow) findViewById(R.id.T_Row2);
			TableRow Riga3 = (TableRow) findViewById(R.id.T_Row3);
			TableRow Riga4 = (TableRow) findViewById(R.id.T_Row4);
			
			int T1 = Tabella_Tasti.getTop() + Riga1.getTop();
			int T2 = Tabella_Tasti.getTop() + Riga2.getTop();
			int T3 = Tabella_Tasti.getTop() + Riga3.getTop();
			int T4 = Tabella_Tasti.getTop() + Riga4.getTop();
		
			Image_cf_X=B_key[Numero].getLeft();
			Image_cf_Y=0;
			switch (Numero)
			{
			case 0:
			case 1:
			case 2:
			case 3:
				Image_cf_Y=T1;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				Image_cf_Y=T2;
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				Image_cf_Y=T3;
				break;
			case 12:
			case 13:
			case 14:
			case 15:
				Image_cf_Y=T4;
				break;
			}
			
			Image_cf_W = B_key[0].getWidth();
			Image_cf_H = B_key[0].getHeight();
			
			Image_cf_Y = (int) (Image_cf_Y-Image_cf_H*1.2);
			Image_cf_H = (int) (Image_cf_H*1.3);
			
		    image.layout(Image_cf_X, Image_cf_Y, Image_cf_W+Image_cf_X,Image_cf_H+Image_cf_Y);

		}
		else
		{
			// Zero-size bounds hide the pop-up without changing its visibility.
			image.layout(0,0,0,0);
		}
	}

	
    // GESTIONE GESTImmagiTastiera_x_Stati
    // 0 = in attesa connessione utente, 1 = connesso
    //*************************************************
    private void GestImmaginiTastiera_x_Stati(int Stato)
    {
    	// Resizes the display text first. State 0 shows the custom name lines from VG, disables
    	// the keys and uses row 0 icons with the display-off background. State 1 enables the keys
    	// with row 1 icons and the display-on background, and leaves the text for GestioneTastiera
    	// to write. Other values change nothing except the text size.
    	SettaDimCarattereDisplay();
		switch (Stato)
		{
			case 0:
		    	SetDisplay_L1(VG.SetDisplay_L1_NomePersonalizzazione);
				SetDisplay_L2(VG.SetDisplay_L2_NomePersonalizzazione);
				for ( int i = 0; i < 16 ; i++)
				{
					B_key[i].setBackgroundDrawable(IconeTasti[0][i]);
					B_key[i].setEnabled(false);
				}
				for (int i = 0; i < 8 ; i++){
					Iw_Aree[i].setBackgroundDrawable(IconeAree[0][i]);
				}
				for (int i = 0; i < 4 ; i++){
					Iw_LedTecnici[i].setBackgroundDrawable(IconeLed[0][i]);
				}
				TL_Display_16x2.setBackgroundDrawable(TipoDisplay[0]);
				break;
			case 1:
				for ( int i = 0; i < 16 ; i++)
				{
					B_key[i].setBackgroundDrawable(IconeTasti[1][i]);
					B_key[i].setEnabled(true);
				}
				for (int i = 0; i < 8 ; i++){
					Iw_Aree[i].setBackgroundDrawable(IconeAree[1][i]);
				}
				for (int i = 0; i < 4 ; i++){
					Iw_LedTecnici[i].setBackgroundDrawable(IconeLed[1][i]);
				}
				TL_Display_16x2.setBackgroundDrawable(TipoDisplay[1]);
				break;
				
			default:
				break;
	
		}
		
	}
    
	
		/**
		 * Allocates the static view and icon arrays, binds every view of the layout, loads the
		 * icons and wires each key to B_onTouch and B_onClick. It must run after setContentView
		 * and after Icone_mdpi_Grandi is set, and before any method that draws the panel, since
		 * all of them index these arrays.
		 */
		private void Ini_Bottoni_Immagini() {
		
			IconeTasti = new Drawable[6][16];
			IconeAree = new Drawable[3][8];
			IconeLed = new Drawable[3][4];
			TipoDisplay = new Drawable[2];
			B_key = new Button[16];
			Iw_Aree = new ImageView[8];
			Iw_LedTecnici = new ImageView[4];
			T_Display = new TextView[2][16];
			// All 32 display cells share one typeface loaded from the app's assets.
			Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/ericsson.ttf");

			//Ridimensionamento A RUNNIG
			
			LL_KeyOut = (LinearLayout)findViewById(R.id.LL_KeyOut);
			LL_IconeSistema =(LinearLayout)findViewById(R.id.LL_IconeSistema);
			TL_Display_16x2 = (TableLayout)findViewById(R.id.TL_Display_16x2);
			LL_Aree = (LinearLayout)findViewById(R.id.LL_Aree);
			TL_Tasti_4x4 = (TableLayout)findViewById(R.id.TL_Tasti_4x4);
			LL_Pulsantiera = (LinearLayout)findViewById(R.id.LL_Pulsantiera);
			
			
			// Quadro LOGIN
	        TipoDisplay[0]=getResources().getDrawable(R.drawable.display_off);
			TipoDisplay[1]=getResources().getDrawable(R.drawable.display_on);

			// Display
	        T_Display[0][0] = (TextView) findViewById(R.id.TextView_1_01);
	        T_Display[0][1] = (TextView) findViewById(R.id.TextView_1_02);
			T_Display[0][2] = (TextView) findViewById(R.id.TextView_1_03);
			T_Display[0][3] = (TextView) findViewById(R.id.TextView_1_04);	
			T_Display[0][4] = (TextView) findViewById(R.id.TextView_1_05);
			T_Display[0][5] = (TextView) findViewById(R.id.TextView_1_06);
			T_Display[0][6] = (TextView) findViewById(R.id.TextView_1_07);
			T_Display[0][7] = (TextView) findViewById(R.id.TextView_1_08);
			T_Display[0][8] = (TextView) findViewById(R.id.TextView_1_09);
			T_Display[0][9] = (TextView) findViewById(R.id.TextView_1_10);
			T_Display[0][10]= (TextView) findViewById(R.id.TextView_1_11);
			T_Display[0][11]= (TextView) findViewById(R.id.TextView_1_12);
			T_Display[0][12]= (TextView) findViewById(R.id.TextView_1_13);
			T_Display[0][13]= (TextView) findViewById(R.id.TextView_1_14);
			T_Display[0][14]= (TextView) findViewById(R.id.TextView_1_15);
			T_Display[0][15]= (TextView) findViewById(R.id.TextView_1_16);
			T_Display[1][0] = (TextView) findViewById(R.id.TextView_2_01);
	        T_Display[1][1] = (TextView) findViewById(R.id.TextView_2_02);
			T_Display[1][2] = (TextView) findViewById(R.id.TextView_2_03);
			T_Display[1][3] = (TextView) findViewById(R.id.TextView_2_04);	
			T_Display[1][4] = (TextView) findViewById(R.id.TextView_2_05);
			T_Display[1][5] = (TextView) findViewById(R.id.TextView_2_06);
			T_Display[1][6] = (TextView) findViewById(R.id.TextView_2_07);
			T_Display[1][7] = (TextView) findViewById(R.id.TextView_2_08);
			T_Display[1][8] = (TextView) findViewById(R.id.TextView_2_09);
			T_Display[1][9] = (TextView) findViewById(R.id.TextView_2_10);
			T_Display[1][10]= (TextView) findViewById(R.id.TextView_2_11);
			T_Display[1][11]= (TextView) findViewById(R.id.TextView_2_12);
			T_Display[1][12]= (TextView) findViewById(R.id.TextView_2_13);
			T_Display[1][13]= (TextView) findViewById(R.id.TextView_2_14);
			T_Display[1][14]= (TextView) findViewById(R.id.TextView_2_15);
			T_Display[1][15]= (TextView) findViewById(R.id.TextView_2_16);
	        for (int i = 0 ; i < 16 ; i++)
	    	{
	        	T_Display[0][i].setTypeface(typeface);
				T_Display[1][i].setTypeface(typeface);
	    	}
			
			B_key[0] = (Button) findViewById(R.id.T1);
			B_key[1] = (Button) findViewById(R.id.T2);
			B_key[2] = (Button) findViewById(R.id.T3);
			B_key[3] = (Button) findViewById(R.id.T4);
			B_key[4] = (Button) findViewById(R.id.T5);
			B_key[5] = (Button) findViewById(R.id.T6);
			B_key[6] = (Button) findViewById(R.id.T7);
			B_key[7] = (Button) findViewById(R.id.T8);
			B_key[8] = (Button) findViewById(R.id.T9);
			B_key[9] = (Button) findViewById(R.id.T10);
			B_key[10]= (Button) findViewById(R.id.T11);
			B_key[11]= (Button) findViewById(R.id.T12);
			B_key[12]= (Button) findViewById(R.id.T13);
			B_key[13]= (Button) findViewById(R.id.T14);
			B_key[14]= (Button) findViewById(R.id.T15);
			B_key[15]= (Button) findViewById(R.id.T16);

			
			B_Connetti = (Button)findViewById(R.id.B_Connetti);
			
			Iw_Aree[0] = (ImageView)findViewById(R.id.Iw_Area1);
			Iw_Aree[1] = (ImageView)findViewById(R.id.Iw_Area2);
			Iw_Aree[2] = (ImageView)findViewById(R.id.Iw_Area3);
			Iw_Aree[3] = (ImageView)findViewById(R.id.Iw_Area4);
			Iw_Aree[4] = (ImageView)findViewById(R.id.Iw_Area5);
			Iw_Aree[5] = (ImageView)findViewById(R.id.Iw_Area6);
			Iw_Aree[6] = (ImageView)findViewById(R.id.Iw_Area7);
			Iw_Aree[7] = (ImageView)findViewById(R.id.Iw_Area8);
			
			Iw_LedTecnici[0] = (ImageView)findViewById(R.id.Iw_LedTecnici1);
			Iw_LedTecnici[1] = (ImageView)findViewById(R.id.Iw_LedTecnici2);
			Iw_LedTecnici[2] = (ImageView)findViewById(R.id.Iw_LedTecnici3);
			Iw_LedTecnici[3] = (ImageView)findViewById(R.id.Iw_LedTecnici4);
	
			// Rows 0, 1 and 2 follow the order that GestImmaginiTastiera_x_Stati and
			// BackgroundTasti use: disconnected, released and pressed.
			IconeTasti[0][0] = getResources().getDrawable(R.drawable.t_s_00);
			IconeTasti[1][0] = getResources().getDrawable(R.drawable.t_a_00);
			IconeTasti[2][0] = getResources().getDrawable(R.drawable.t_c_00);
			IconeTasti[4][0] = getResources().getDrawable(R.drawable.t_f_00);
			
			IconeTasti[0][1] = getResources().getDrawable(R.drawable.t_s_01);
			IconeTasti[1][1] = getResources().getDrawable(R.drawable.t_a_01);
			IconeTasti[2][1] = getResources().getDrawable(R.drawable.t_c_01);
			IconeTasti[0][2] = getResources().getDrawable(R.drawable.t_s_02);
			IconeTasti[1][2] = getResources().getDrawable(R.drawable.t_a_02);
			IconeTasti[2][2] = getResources().getDrawable(R.drawable.t_c_02);
			IconeTasti[0][3] = getResources().getDrawable(R.drawable.t_s_03);
			IconeTasti[1][3] = getResources().getDrawable(R.drawable.t_a_03);
			IconeTasti[2][3] = getResources().getDrawable(R.drawable.t_c_03);
			IconeTasti[0][4] = getResources().getDrawable(R.drawable.t_s_04);
			IconeTasti[1][4] = getResources().getDrawable(R.drawable.t_a_04);
			IconeTasti[2][4] = getResources().getDrawable(R.drawable.t_c_04);
			IconeTasti[0][5] = getResources().getDrawable(R.drawable.t_s_05);
			IconeTasti[1][5] = getResources().getDrawable(R.drawable.t_a_05);
			IconeTasti[2][5] = getResources().getDrawable(R.drawable.t_c_05);
			IconeTasti[0][6] = getResources().getDrawable(R.drawable.t_s_06);
			IconeTasti[1][6] = getResources().getDrawable(R.drawable.t_a_06);
			IconeTasti[2][6] = getResources().getDrawable(R.drawable.t_c_06);
			IconeTasti[0][7] = getResources().getDrawable(R.drawable.t_s_07);
			IconeTasti[1][7] = getResources().getDrawable(R.drawable.t_a_07);
			IconeTasti[2][7] = getResources().getDrawable(R.drawable.t_c_07);
			IconeTasti[0][8] = getResources().getDrawable(R.drawable.t_s_08);
			IconeTasti[1][8] = getResources().getDrawable(R.drawable.t_a_08);
			IconeTasti[2][8] = getResources().getDrawable(R.drawable.t_c_08);
			IconeTasti[0][9] = getResources().getDrawable(R.drawable.t_s_09);
			IconeTasti[1][9] = getResources().getDrawable(R.drawable.t_a_09);
			IconeTasti[2][9] = getResources().getDrawable(R.drawable.t_c_09);
			IconeTasti[0][10]= getResources().getDrawable(R.drawable.t_s_10);
			IconeTasti[1][10]= getResources().getDrawable(R.drawable.t_a_10);
			IconeTasti[2][10]= getResources().getDrawable(R.drawable.t_c_10);
			IconeTasti[0][11]= getResources().getDrawable(R.drawable.t_s_11);
			IconeTasti[1][11]= getResources().getDrawable(R.drawable.t_a_11);
			IconeTasti[2][11]= getResources().getDrawable(R.drawable.t_c_11);
			IconeTasti[0][12]= getResources().getDrawable(R.drawable.t_s_12);
			IconeTasti[1][12]= getResources().getDrawable(R.drawable.t_a_12);
			IconeTasti[2][12]= getResources().getDrawable(R.drawable.t_c_12);
			IconeTasti[0][13]= getResources().getDrawable(R.drawable.t_s_13);
			IconeTasti[1][13]= getResources().getDrawable(R.drawable.t_a_13);
			IconeTasti[2][13]= getResources().getDrawable(R.drawable.t_c_13);
			IconeTasti[0][14]= getResources().getDrawable(R.drawable.t_s_14);
			IconeTasti[1][14]= getResources().getDrawable(R.drawable.t_a_14);
			IconeTasti[2][14]= getResources().getDrawable(R.drawable.t_c_14);
			IconeTasti[0][15]= getResources().getDrawable(R.drawable.t_s_15);
			IconeTasti[1][15]= getResources().getDrawable(R.drawable.t_a_15);
			IconeTasti[2][15]= getResources().getDrawable(R.drawable.t_c_15);

			
			// Led tecnici: OFF, ON, ATTIVA
			if ( Icone_mdpi_Grandi )
			{
				IconeLed[0][0] = getResources().getDrawable(R.drawable.spina_off);
				IconeLed[1][0] = getResources().getDrawable(R.drawable.spina_on);
				IconeLed[2][0] = getResources().getDrawable(R.drawable.spina_attiva);
				IconeLed[0][1] = getResources().getDrawable(R.drawable.batteria_off);
				IconeLed[1][1] = getResources().getDrawable(R.drawable.batteria_on);
				IconeLed[2][1] = getResources().getDrawable(R.drawable.batteria_attiva);
				IconeLed[0][2] = getResources().getDrawable(R.drawable.anomalia_off);
				IconeLed[1][2] = getResources().getDrawable(R.drawable.anomalia_on);
				IconeLed[2][2] = getResources().getDrawable(R.drawable.anomalia_attiva1);
				IconeLed[0][3] = getResources().getDrawable(R.drawable.esclusione_off);
				IconeLed[1][3] = getResources().getDrawable(R.drawable.esclusione_on);
				IconeLed[2][3] = getResources().getDrawable(R.drawable.esclusione_attiva);
			}
			else
			{
				IconeLed[0][0] = getResources().getDrawable(R.drawable.spina_off_h);
				IconeLed[1][0] = getResources().getDrawable(R.drawable.spina_on_h);
				IconeLed[2][0] = getResources().getDrawable(R.drawable.spina_attiva_h);
				IconeLed[0][1] = getResources().getDrawable(R.drawable.batteria_off_h);
				IconeLed[1][1] = getResources().getDrawable(R.drawable.batteria_on_h);
				IconeLed[2][1] = getResources().getDrawable(R.drawable.batteria_attiva_h);
				IconeLed[0][2] = getResources().getDrawable(R.drawable.anomalia_off_h);
				IconeLed[1][2] = getResources().getDrawable(R.drawable.anomalia_on_h);
				IconeLed[2][2] = getResources().getDrawable(R.drawable.anomalia_attiva_h);
				IconeLed[0][3] = getResources().getDrawable(R.drawable.esclusione_off_h);
				IconeLed[1][3] = getResources().getDrawable(R.drawable.esclusione_on_h);
				IconeLed[2][3] = getResources().getDrawable(R.drawable.esclusione_attiva_h);
			}
	
			
			// Aree: OFF, ON, ALLARME
			if ( Icone_mdpi_Grandi )
			{
				IconeAree[0][0] = getResources().getDrawable(R.drawable.area_1_off);
				IconeAree[1][0] = getResources().getDrawable(R.drawable.area_1_on);
				IconeAree[2][0] = getResources().getDrawable(R.drawable.area_1_all);
				IconeAree[0][1] = getResources().getDrawable(R.drawable.area_2_off);
				IconeAree[1][1] = getResources().getDrawable(R.drawable.area_2_on);
				IconeAree[2][1] = getResources().getDrawable(R.drawable.area_2_all);
				IconeAree[0][2] = getResources().getDrawable(R.drawable.area_3_off);
				IconeAree[1][2] = getResources().getDrawable(R.drawable.area_3_on);
				IconeAree[2][2] = getResources().getDrawable(R.drawable.area_3_all);
				IconeAree[0][3] = getResources().getDrawable(R.drawable.area_4_off);
				IconeAree[1][3] = getResources().getDrawable(R.drawable.area_4_on);
				IconeAree[2][3] = getResources().getDrawable(R.drawable.area_4_all);
				IconeAree[0][4] = getResources().getDrawable(R.drawable.area_5_off);
				IconeAree[1][4] = getResources().getDrawable(R.drawable.area_5_on);
				IconeAree[2][4] = getResources().getDrawable(R.drawable.area_5_all);
				IconeAree[0][5] = getResources().getDrawable(R.drawable.area_6_off);
				IconeAree[1][5] = getResources().getDrawable(R.drawable.area_6_on);
				IconeAree[2][5] = getResources().getDrawable(R.drawable.area_6_all);
				IconeAree[0][6] = getResources().getDrawable(R.drawable.area_7_off);
				IconeAree[1][6] = getResources().getDrawable(R.drawable.area_7_on);
				IconeAree[2][6] = getResources().getDrawable(R.drawable.area_7_all);
				IconeAree[0][7] = getResources().getDrawable(R.drawable.area_8_off);
				IconeAree[1][7] = getResources().getDrawable(R.drawable.area_8_on);
				IconeAree[2][7] = getResources().getDrawable(R.drawable.area_8_all);		
			}
			else
			{
				IconeAree[0][0] = getResources().getDrawable(R.drawable.area_1_off_h);
				IconeAree[1][0] = getResources().getDrawable(R.drawable.area_1_on_h);
				IconeAree[2][0] = getResources().getDrawable(R.drawable.area_1_all_h);
				IconeAree[0][1] = getResources().getDrawable(R.drawable.area_2_off_h);
				IconeAree[1][1] = getResources().getDrawable(R.drawable.area_2_on_h);
				IconeAree[2][1] = getResources().getDrawable(R.drawable.area_2_all_h);
				IconeAree[0][2] = getResources().getDrawable(R.drawable.area_3_off_h);
				IconeAree[1][2] = getResources().getDrawable(R.drawable.area_3_on_h);
				IconeAree[2][2] = getResources().getDrawable(R.drawable.area_3_all_h);
				IconeAree[0][3] = getResources().getDrawable(R.drawable.area_4_off_h);
				IconeAree[1][3] = getResources().getDrawable(R.drawable.area_4_on_h);
				IconeAree[2][3] = getResources().getDrawable(R.drawable.area_4_all_h);
				IconeAree[0][4] = getResources().getDrawable(R.drawable.area_5_off_h);
				IconeAree[1][4] = getResources().getDrawable(R.drawable.area_5_on_h);
				IconeAree[2][4] = getResources().getDrawable(R.drawable.area_5_all_h);
				IconeAree[0][5] = getResources().getDrawable(R.drawable.area_6_off_h);
				IconeAree[1][5] = getResources().getDrawable(R.drawable.area_6_on_h);
				IconeAree[2][5] = getResources().getDrawable(R.drawable.area_6_all_h);
				IconeAree[0][6] = getResources().getDrawable(R.drawable.area_7_off_h);
				IconeAree[1][6] = getResources().getDrawable(R.drawable.area_7_on_h);
				IconeAree[2][6] = getResources().getDrawable(R.drawable.area_7_all_h);
				IconeAree[0][7] = getResources().getDrawable(R.drawable.area_8_off_h);
				IconeAree[1][7] = getResources().getDrawable(R.drawable.area_8_on_h);
				IconeAree[2][7] = getResources().getDrawable(R.drawable.area_8_all_h);					
			}
			
			// Tasto Connetti e tasti 1..16
			B_Connetti.setTag("100");
			B_Connetti.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_Connetti.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});
	
			
			// Gestione Tasto 1
			B_key[0].setTag("0");
			B_key[0].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[0].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});

			// Gestione Tasto 2
			B_key[1].setTag("1");
			B_key[1].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[1].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});
			
			// Gestione Tasto 3
			B_key[2].setTag("2");
			B_key[2].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[2].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});
			
			// Gestione Tasto 4
			B_key[3].setTag("3");
			B_key[3].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[3].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});

			// Gestione Tasto 5
			B_key[4].setTag("4");
			B_key[4].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[4].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});
			
			// Gestione Tasto 6
			B_key[5].setTag("5");
			B_key[5].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[5].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});

			// Gestione Tasto 7
			B_key[6].setTag("6");
			B_key[6].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[6].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});
			
			// Gestione Tasto 8
			B_key[7].setTag("7");
			B_key[7].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[7].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});

			// Gestione Tasto 9
			B_key[8].setTag("8");
			B_key[8].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[8].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});
			
			// Gestione Tasto 10
			B_key[9].setTag("9");
			B_key[9].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[9].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});

			// Gestione Tasto 11
			B_key[10].setTag("10");
			B_key[10].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[10].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});
			
			// Gestione Tasto 12
			B_key[11].setTag("11");
			B_key[11].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[11].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});

			// Gestione Tasto 13
			B_key[12].setTag("12");
			B_key[12].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[12].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});
			
			// Gestione Tasto 14
			B_key[13].setTag("13");
			B_key[13].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[13].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});

			// Gestione Tasto 15
			B_key[14].setTag("14");
			B_key[14].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[14].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});
		
			// Gestione Tasto 16
			B_key[15].setTag("15");
			B_key[15].setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event){
					return B_onTouch(v, event);
				}});

			B_key[15].setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			      B_onClick(v);
			    }});
			
		}

		
		
	// Azione: 1 = rilascio, 2 = pressione, 10 = solo aggiornamento grafico
	public void Gestione_Tasto_Connetti(int Azione)
	{
	// In state 10 the button reads Disconnect and must be held. A press sets the countdown to 50;
	// a release after it has fallen to 4 or less (46 ticks, roughly one second) calls Disconnetti
	// with its toast, while an earlier release only restores the button. In any other state a
	// release starts a connection through SetImpostazioni_Connetti. Action 10, and any value other
	// than 1 or 2, only redraws.
	switch (VG.StatoConnessione_Gen)
	{
		case 10 :
			B_Connetti.setText(R.string.Disconnetti);
			if (Azione== 2)
			{
				B_Connetti.setBackgroundResource(R.drawable.t_rosso_click);
				CountTastoTastiera_Exit = 50;
			}
			else if (Azione==1)
			{
				if (CountTastoTastiera_Exit <= 4 )
				{
					Disconnetti(null,0);
				}
				else
				{
					B_Connetti.setBackgroundResource(R.drawable.t_rosso);
					CountTastoTastiera_Exit = 0;
				}
				
			}
			else if  (Azione==10)
			{
				B_Connetti.setBackgroundResource(R.drawable.t_rosso);
			}
			else
			{
				B_Connetti.setBackgroundResource(R.drawable.t_rosso);
			}
			break;

		default :
			B_Connetti.setText(R.string.Connetti);
			if (Azione==2)
			{
				B_Connetti.setBackgroundResource(R.drawable.t_verde_click);
			}
			else if (Azione==1)
			{
				B_Connetti.setBackgroundResource(R.drawable.t_verde);
				SetImpostazioni_Connetti(null);
			}
			else if (Azione==10)
			{
				B_Connetti.setBackgroundResource(R.drawable.t_verde);
			}
			else
			{
				B_Connetti.setBackgroundResource(R.drawable.t_verde);
				
			}
	
		break;
	}
	}
	
	
	/**
	 * The network type stays 255 when there is no active network, which leads to the error toast.
	 * For Wi-Fi, mobile or Ethernet, it shows the in-progress toast, sets TestMess so that
	 * mainHandler calls SetImpostazioni_Connetti_x about 102 ticks (roughly 2 s) later, and keeps
	 * the screen on.
	 */
	public void SetImpostazioni_Connetti(View arg0) {
		// verifico il tipo di rete attiva
		int y=255; 
        try
        {
        	// With no active network getActiveNetworkInfo gives null, so getType throws; the
        	// exception is caught and y keeps 255.
        	final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        	y = cm.getActiveNetworkInfo().getType();
        }
        catch (NullPointerException e)
        {
        	
        }
		VG.PresenzaVettore_Dati = y; // 0 → DATI ; 1 → WIFI ; 9 → ETH
		
		switch (VG.PresenzaVettore_Dati)
		{
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_ETHERNET:
				// Connessione in corso: la connessione vera parte dall'handler dopo il messaggio
				GestMessaggiUtente_KeyOut(1, 1, 5, 0);
				TestMess=true;
				SetTastieraSempreInPrimoPiano(true);
				break;
				
			default:
		        GestMessaggiUtente_KeyOut(1, 1, 13, 0);
				break;
			}
	}
	
	/**
	 * Runs on the main thread, called from mainHandler. It resets the tables, puts a new Gestione
	 * in the static Gest and clears Tastiera before setting state 1. After the socket test,
	 * VG.RitornoConn decides the outcome: "CONNESSA" starts Gest and shows the connected panel in
	 * state 10; "ERR" shows the off panel, sets state 90 and shows an error toast; any other value
	 * leaves state 1.
	 */
	public void SetImpostazioni_Connetti_x(View arg0) {
		Tavole.InizializzaTavole();
		Gest = new Gestione();
		Tastiera.AzzeraTutte_Variabile_Vettori();

		// Imposto lo stato connessione a 1 ( connessione in corso )
		VG.StatoConnessione_Gen = 1;
		
		// TipoCriptaggio acts as two flags: 1 sets the keyboard flag, 2 the monitor flag and 3
		// both. 0 and any other value clear both.
		switch (VG.Dati_Impianto_0.getTipoCriptaggio())
        {
	        case 0:
	        	VG.Usa_CodSicurezza_Tastiera = false;
	            VG.Usa_CodSicurezza_Monitor = false;
	            break;
	        case 1:
	            VG.Usa_CodSicurezza_Tastiera = true;
	            VG.Usa_CodSicurezza_Monitor = false;
	            break;
	        case 2:
	        	VG.Usa_CodSicurezza_Tastiera = false;
	            VG.Usa_CodSicurezza_Monitor = true;
	            break;
	        case 3:
	        	VG.Usa_CodSicurezza_Tastiera = true;
	            VG.Usa_CodSicurezza_Monitor = true;
	            break;
	        default:
	        	VG.Usa_CodSicurezza_Tastiera = false;
	            VG.Usa_CodSicurezza_Monitor = false;
	            break;
        }
		if (VG.Dati_Impianto_0.getTipoCriptaggio() != 0)
        {
			// Ricostruisco il codice di sicurezza ( solo cifre ) dalla tavola di conversione
			String App = "";
			
            // Rebuilds up to six digits of VG.CodiceSicurezza. For each stored entry it searches 0
            // to 255 for the value that Tavole.Converti_File maps to it, keeps the value only if
            // it is an ASCII digit (48 to 57), and ends the search by setting ie past the bound.
            // Entries with no match or a non-digit add nothing: matches 49, 50, 51, 65, 52, 53
            // give "12345".
            for (int i = 0; i < 6; i++)
            {
                for (int ie = 0; ie < 256; ie++)
                {
                	
                    if (Tavole.Converti_File(ie) == VG.Dati_Impianto_0.getCodiceSicurezza()[i])
                    {
                        if (ie >= 48 && ie <= 57)
                        {
                            App = App + ((char)ie);
                        }
                        ie = 300;
                    }
                }
            }
            VG.CodiceSicurezza = App;
        }
        else
        {
        	VG.CodiceSicurezza = "";
        }
		
            // With the constant 0 the first group of cases is always taken, so the socket test
            // runs on every call. The address and port come from VG.Dati_Impianto_0, and
            // Integer.parseInt throws if the port text is not a number.
            switch (0)
            {
            case 0:
            case 1:
            case 10:
            case 11:
            case 14:
            case 20:
            case 21:
            	 Gest.TestConnSocket(VG.Dati_Impianto_0.getInd_Tcp_Server().toString(),
            	                         Integer.parseInt(VG.Dati_Impianto_0.getPorta_Tcp().toString()));
                 break;
            default:
                 break;
            }
 			if (VG.RitornoConn == "CONNESSA")
			{
 				VG.End_Thread = true;
				// blocco il quadro con l'uso di icone connesse
				GestImmaginiTastiera_x_Stati(1);
				// annullo il toast
				GestMessaggiUtente_KeyOut(5, 0, 0, 0);
				// Gest is started only after the connected panel has been drawn;
				// AbilitaScrittura_Display then lets mainHandler run the keyboard work on each
				// tick.
				Gest.start();
				VG.StatoConnessione_Gen = 10;
				AbilitaScrittura_Display = true;
				
				// Attivo il Tasto Connetti
				Gestione_Tasto_Connetti(10);
				
			}
			else if (VG.RitornoConn == "ERR")
			{
				GestImmaginiTastiera_x_Stati(0);
				VG.StatoConnessione_Gen = 90;
				// Disattivo il Tasto Connetti
				Gestione_Tasto_Connetti(10);
				GestMessaggiUtente_KeyOut(1, 4, 2, 0);
			}
		
	}
	
	
    /**
     * Always ends in state 0 with Tastiera cleared, the off panel shown and the Connect button.
     * Gest.disconnetti is called only from state 10. The disconnection toast appears only when e
     * is 0 and the state was neither 0 nor 255; callers pass 1 when they show their own error
     * toast or are closing.
     */
    public void Disconnetti(View arg0,int e) {
    	AbilitaScrittura_Display = false;
    	SetTastieraSempreInPrimoPiano(false);
		if (VG.StatoConnessione_Gen== 10)
		{
			Gest.disconnetti();
		}
		if (VG.StatoConnessione_Gen!=0 && VG.StatoConnessione_Gen!=255 && e==0)
		{
			
			// fare il toast di disconnessioone
			GestMessaggiUtente_KeyOut(1, 1, 4, 0);
		}
			// setto lo stato del programma a 0
			VG.StatoConnessione_Gen = 0;
			Tastiera.AzzeraTutte_Variabile_Vettori();

			// Riporto il quadro allo stato disconnesso
			GestImmaginiTastiera_x_Stati(0);

			// Attivo il Tasto Connetti
			Gestione_Tasto_Connetti(10);
			
	}
	public void manageIndeterminate(View view) {
	    // Shows an indeterminate spinner with the system message and keeps the dialog in progress.
	    progress = new ProgressDialog(this);
	    progress.setIndeterminate(true);
	    progress.setMessage(getText(R.string.B_Sistema));
	    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progress.show();
	}
	
	/**
	 * Posts the background notification under NOTIFICATION_ID. Tapping it opens this activity
	 * through a PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier pending intent with
	 * the same identity.
	 */
	public void vibrateNotification(){
		notification = new Notification(R.drawable.logo, getString(R.string.Mess_Notifica_TastVirt),
				System.currentTimeMillis());

		// Vibra iniziando dopo 100ms
		// facendo vibra 100ms poi spegne per 200ms poi vibra per 200ms e spegne per 80ms vibra per 80ms
        notification.vibrate = new long[] { 100, 100, 200, 200, 80, 80 };
		
		Context context = getApplicationContext();
		CharSequence contentTitle = VG.NomeProgrammaVersRelease;
		CharSequence contentText = getString(R.string.Mess_Notifica_TastVirt);
		Intent notificationIntent = new Intent(Intent.ACTION_CALL);
		notificationIntent.setClass(getApplicationContext(), Lib_KVD_Activity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notificationManager.notify(NOTIFICATION_ID, notification);
		
	}
	/**
	 * Callers use this for states they cannot resume. Disconnetti(null, 0) leaves state 0, so the
	 * next creation starts idle.
	 */
	private void GestioneStatiApplicazione(int Dato,String Testo)
	{
		// per adesso esegue solo una disconnessione
		Disconnetti(null,0);
	}		
	@Override
	protected void onRestart() {
	    // On a return from the background, state 50 (set by onStop) cancels the notification and
	    // restores the connected panel, and any other state is disconnected. The stored cell size
	    // is cleared first so the text gets sized again.
	    super.onRestart();

    	W_Char_Display=0;
    	H_Char_Display=0;
	

		switch (VG.StatoConnessione_Gen)
		{
		case 50:
			notificationManager.cancel(NOTIFICATION_ID);
			VG.StatoConnessione_Gen = 10;
			
			AbilitaScrittura_Display = true;
			// Attivo il Tasto Connetti
			Gestione_Tasto_Connetti(10);
	    	GestImmaginiTastiera_x_Stati(1);
	    	break;
			
		default :
			GestioneStatiApplicazione(0,
					"onRestart con Var StatoConnessione_Gen != 50 ");
			break;
	
		}
	    
	}
	
    @Override
    protected void onStart() {
        super.onStart();
	}
	
    
    @Override
    protected void onResume() {
        super.onResume();
        // Display writing comes back only if Gestione reports the link up and the state is 10.
        // onPause clears it, so no keyboard work runs while the activity is hidden.
        if ( Gestione.statoConnessione && VG.StatoConnessione_Gen == 10)
        {
        	AbilitaScrittura_Display = true;
        }
	}

	@Override
    protected void onPause() {
		super.onPause();
		AbilitaScrittura_Display = false;
        
	}

    @Override
    protected void onStop() {
        super.onStop();
    	VG.New_Orientation = getApplicationContext().getResources().getConfiguration().orientation;
		// State 10 has three cases. An exit request disconnects. An orientation different from the
		// one stored in onCreate counts as a rotation and keeps the connection without any notice.
		// Otherwise the app has gone to the background: writing stops, the state becomes 50 and
		// the vibrating notification is posted. In other states the orientation is only recorded.
		if ( VG.StatoConnessione_Gen == 10)
		{
			if ( Richiesta_Out_Programma )
			{
				Disconnetti(null,0);
			}
			
			else
			{
				if (VG.Old_Orientation != VG.New_Orientation)
				{
					// Cambio di orientazione: nessuna notifica
					VG.Old_Orientation = VG.New_Orientation;	
				}
				else
				{
					AbilitaScrittura_Display = false;
					VG.StatoConnessione_Gen = 50;
					vibrateNotification();	
				}
			}
		}
		else
		{
			VG.Old_Orientation = VG.New_Orientation;	
		}
    }
    
	@Override 
    protected void onDestroy(){
        super.onDestroy();
    	W_Char_Display=0;
    	H_Char_Display=0;
		// An exit request disconnects, stops the producer, cancels the notification and clears the
		// flag. Otherwise the state is handed to the next onCreate: 10 becomes 15 so the new
		// instance restores the connected panel, 50 keeps waiting for the notification, 0 stops
		// the producer, and any other state is set to 16 and then disconnected, which leaves 0.
		if ( Richiesta_Out_Programma )
		{
			Disconnetti(null,0);
			if (mainProducer != null)
        	{
        		mainProducer.running=false;
        		mainProducer=null;
        	}
			if ( notificationManager != null )
			{
				notificationManager.cancel(NOTIFICATION_ID);
			}
			Richiesta_Out_Programma = false;
		}
        else
        {
    		if ( VG.StatoConnessione_Gen == 10 )
        	{
    			AbilitaScrittura_Display = false;
    			VG.StatoConnessione_Gen = 15;
        	}
        	else if ( VG.StatoConnessione_Gen == 50 )
        	{
        		AbilitaScrittura_Display = false;
        	}
        	else if (VG.StatoConnessione_Gen == 0)
        	{
        		if (mainProducer != null)
            	{
            		mainProducer.running=false;
            		mainProducer=null;
            	}
        	}
    		else
            {
    			VG.StatoConnessione_Gen = 16;
    			GestioneStatiApplicazione(0,
    			"onRestart con Var StatoConnessione_Gen = 16 ");
            }
        }
    }
    
    
    
    protected String getActivityName() {
          return "SECOND ACTIVITY";
      }
    
    // Var e Gestioni Grafiche
    // Tipo: 1 = toast, 2 = finestra di dialogo, 5 = annulla il toast
    private int GestMessaggiUtente_KeyOut(int Tipo, int Modal, int Dato, int Descrizione){
		// Annullo il Toast se richiesto
		if (Tipo==5)
		{
		// Needs an earlier Tipo 1 call, since toast is created only there.
		toast.cancel(); 
		}
		if (  Tipo==1 )
		{
			// Tipo 1 builds a new toast from a custom layout on every call. Dato chooses the
			// message, the position and the duration: 4 is the only short toast, and 13 and 20
			// appear at the top. Dato 13 prints Descrizione after the error-number label. A Modal
			// or Dato value outside the listed cases leaves that part of the layout as it was
			// inflated.
			toast = new Toast(getApplicationContext());
			LayoutInflater inflater = getLayoutInflater();
			View layout1 = inflater.inflate(R.layout.toastluca,(ViewGroup) findViewById(R.id.toast_layout_root));
			// Modifico sfondo
			layout1.setBackgroundResource(R.drawable.fondo_avvisi_5);
			
			// Modifico immagine e titolo 
			ImageView image = (ImageView) layout1.findViewById(R.id.image);
			TextView text1 = (TextView) layout1.findViewById(R.id.text1);
			// Modal 1 to 5 picks the title string and the icon. The local image used here is the
			// toast's icon, and it hides the pop-up field of the same name.
			switch (Modal)
			{
				case 1:
					text1.setText(R.string.Sistema);
					image.setImageResource(R.drawable.sistema);
					break;
				case 2:
					text1.setText(R.string.Anomalia);
					image.setImageResource(R.drawable.pericolo);
					break;
				case 3:
					text1.setText(R.string.Attenzione);
					image.setImageResource(R.drawable.pericolo);
					break;
				case 4:
					text1.setText(R.string.Errore);
					image.setImageResource(R.drawable.anomaliaxx);
					break;
				case 5:
					text1.setText(R.string.Ins_Dati);
					image.setImageResource(R.drawable.pericolo);
					break;
				}
				
			// Modifico i testi e gestisco la variabile che gestisce il Num
			TextView text2 = (TextView) layout1.findViewById(R.id.text2);
			TextView text3 = (TextView) layout1.findViewById(R.id.text3);
			switch (Dato)
			{
				case 0:
					// Dato 0 and 1 fill the same format string with a line break and the digit 1
					// or 2. mainHandler passes 0 when the state has left 10 while the link is up,
					// and 1 when the link has dropped or the state is 4.
					String h = getString(R.string.Err_Disconnetti_Forzato,"\n","1");
					text2.setText(h);
					text3.setText("");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
				break;
				case 1:
					
					String h1 = getString(R.string.Err_Disconnetti_Forzato,"\n","2");
					text2.setText(h1);
					text3.setText("");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
				break;
				case 2:
					h = getString(R.string.Err_Ko_Connessione_TastVirt,VG.Dati_Impianto_0.getDescrizione().toString());
					text2.setText(h);
					text3.setText("");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					break;
					
				case 3:
					h = getString(R.string.Mess_Connessione_OK_TastVirt,VG.Dati_Impianto_0.getDescrizione().toString());
					text2.setText(h);
					text3.setText("");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					break;
					
				case 4:
					h = getString(R.string.Mess_Disconnetti_OK_TastVirt,VG.Dati_Impianto_0.getDescrizione().toString());
					text2.setText(h);
					text3.setText("");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					break;
					
				case 5:
					h = getString(R.string.Conn_in_corso, "");
					text2.setText(h);
					text3.setText("");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
					break;

				case 13:
					h = getResources().getText(R.string.Err_Number).toString()+ " " + Descrizione;
					text2.setText(R.string.Err_Vettore_Dati_Ko);
					text3.setText(h);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
				break;

				case 20:
					text2.setText("Test");
					text3.setText("Test dimensione schermo");
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.setDuration(Toast.LENGTH_LONG);
				break;
				default: 
				break;
					
					
			}
			// Visualizzo il Toast
			toast.setView(layout1);
			toast.show();
		}
		else if (Tipo==2)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			switch (Modal)
			{
				case 1:
					builder.setIcon(R.drawable.sistema);
	            	builder.setTitle(R.string.Sistema);
					break;
				case 2:
					builder.setIcon(R.drawable.pericolo);
	            	builder.setTitle(R.string.Anomalia);
					break;
				case 3:
					builder.setIcon(R.drawable.pericolo);
	            	builder.setTitle(R.string.Attenzione);
					break;
				case 4:
					builder.setIcon(R.drawable.anomaliaxx);
	            	builder.setTitle(R.string.Errore);
					break;
				default: 
				break;
			}
			
			// Only Dato 1 gets a message and buttons. Yes sets the result, cancels the toast if
			// there is one, sets VG.PrimaApertura and finishes the activity; No just closes the
			// dialog.
			switch (Dato)
			{
				case 1:
					builder.setMessage(R.string.Conf_Out_Program);
					builder.setPositiveButton(R.string.Si, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) 
						{
						  	setResult(RESULT_OK);
						  	try
							{
						  		toast.cancel();
							}
						  	catch (Exception ee)
						  	{}
						  	VG.PrimaApertura = true;
							finish();
						}});
					builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id){}});
					break;
				default: 
				break;
			}	
			builder.create();
			builder.show();
		}

		return 0;
    }
    
	/**
	 * Ticker thread: while running is true it posts one message to mainHandler and then sleeps 21
	 * ms, so the handler runs about 47 times a second on the main thread. running is volatile, so
	 * a false written from the main thread is seen by the loop, which ends after its current
	 * sleep. Interrupts are ignored, and the handler never reads the message's content.
	 */
	private final class MainProducer extends Thread {
		
		public volatile boolean running;

		@Override
		public void run() {
			// Stays in this loop until the thread is no longer running
			while (running==true) {
				String data = "Pippo";
				Message msg = mainHandler.obtainMessage();
				// We put our text-data in the messages object property
				msg.obj = data;
				// Put the string-message in the queue
				mainHandler.sendMessage(msg);

				try {
					sleep(21);
				} catch (InterruptedException e) {
				}
			}
		}
	}


	
	/**
	 * Set by SetImpostazioni_Connetti. While it is true, mainHandler counts CountTestMess up; once
	 * the count exceeds 100, both are cleared and SetImpostazioni_Connetti_x is called, 102 ticks
	 * or about 2.1 s later.
	 */
	private boolean TestMess = false;
	private int CountTestMess=0;
	// Definisco il mio handler .sendMessage
	private final Handler mainHandler = new Handler() {
		// Created on the main thread when the activity is constructed, so every message from
		// MainProducer is handled there. On each tick it first runs the connect delay. Then, if
		// display writing is on, it either does the keyboard work (state 10 with the link up) or
		// forces a disconnect with an error toast. With writing off it only checks the text size.
		// State 4 forces a disconnect in either case.
		public void handleMessage(Message msg) 
		{
			// Dopo circa 100 cicli dal messaggio di connessione avvio la connessione
			if (TestMess==true)
			{
				if (CountTestMess > 100)
				{
					CountTestMess=0;
					TestMess=false;
					SetImpostazioni_Connetti_x(null);
				}	
				else
				{
					CountTestMess++;
				}
			}
			if (AbilitaScrittura_Display)
			{
		    	if (Gestione.statoConnessione)
		    	{
		    		if (VG.StatoConnessione_Gen == 10)
		 	 	   	{
		    			// ogni ciclo diminuisce il count del tasto Disconnetti
		    			if (CountTastoTastiera_Exit>0)
		    	    	{
		    	    		// The Disconnect hold gives its feedback at 5, one tick before a
		    	    		// release would be accepted: a sound, a vibration and the normal red
		    	    		// background.
		    	    		if ( CountTastoTastiera_Exit == 5 )
		    	    		{
		    	    			Effect_AudioTasti.play(	VG.LivelloAudioTasto[(int) VG.LivelloAudioTasto[9]]);
		    	    			// parte il Vibrator
		    	    			Vibrator vb; 
		    	    			vb = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
		    	    			long[] pattern = { 
		    	    								VG.TempoVibrazione[VG.TempoVibrazione[9]], 
		    	    								VG.TempoVibrazione[VG.TempoVibrazione[9]]
		    	    		
		    	    							};
		    	    			vb.vibrate(pattern, -1); 
		    	    			B_Connetti.setBackgroundResource(R.drawable.t_rosso);
		    	    		}
		    	    		CountTastoTastiera_Exit--;
		    	    	}
		    			if(CountTempoFunzione > 0)
		    			{
		    				CountTempoFunzione--;
		    			}
		    			// CountTempoFunzione reaches 1 after 49 ticks of holding, about 1 s. The
		    			// key switches to icon row 4, the long-press flag is set for the release,
		    			// and a 250 ms wait followed by a 250 ms vibration confirms it.
		    			if (CountTempoFunzione == 1)
		    			{
		    				BackgroundTasti(N_TastoTastieraPremuto,4); 
		    				// Metto il flag x avvisare che il tasto e' stato tenuto premuto ( funzione )
							PremutoTastoTastiera_Funzione=true;
							// Parte il Vibrator
		    				Vibrator vb; 
							vb = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
							vb.vibrate(new long[]{250,250},-1);
		    			}
		    			GestioneTastiera();
		    			// Called every tick so that a size change after layout or rotation updates
		    			// the text; it does nothing while the size is unchanged.
		    			SettaDimCarattereDisplay();
		 	 	   	} 
		    	   	else
		    	   	{
		    	   		// The state has left 10 while the link is up. Disconnetti(null, 1) skips
		    	   		// its own toast, so only the error toast with Dato 0 is shown.
		    	   		Disconnetti(null,1);
		    	   		GestMessaggiUtente_KeyOut(1, 4, 0, 0);
		    	   	}
		    	}
		    	else	
		    	{
		    		Disconnetti(null,1);
		    		GestMessaggiUtente_KeyOut(1, 4, 1, 0);
		    	}
			}
			else
			{
				SettaDimCarattereDisplay();
			}
			if (VG.StatoConnessione_Gen == 4)
			{
				Disconnetti(null,1);
	   	   		GestMessaggiUtente_KeyOut(1, 4, 1, 0);
			}
		}
	};

}
