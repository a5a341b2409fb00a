package Base;

/**
 * Being static final, these values are inlined into each class that reads them, so changing one
 * needs those classes rebuilt.
 */
public interface CompileTimeCondition {
    // Tipo di programma per la compilazione condizionata
    public static final int CompCondizionata_TipoProgramma=0;
    
    // Parrametro utilizzato per Debug
    public static final boolean TestCentrale=false;	
}
