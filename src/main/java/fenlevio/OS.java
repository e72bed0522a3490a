/*
 * Detects the running OS by checking the lowercased os.name against each constant's substrings in
 * declaration order; the first hit wins and is cached for later calls. For example "linux"
 * contains "nux" and gives UNIX, and a name matching no substring gives UNKNOWN.
 */
package fenlevio;

public enum OS {

    WINDOWS ("win"),
    MAC ("mac"),
    UNIX ("nix", "nux", "aix"),
    SOLARIS ("sunos"),
    /**
     * A null array makes the search skip this constant, so it is only reached as the fallback.
     */
    UNKNOWN ( (String []) null);


    private static String currentOSname;

    private static OS currentOS;

    static {
        currentOSname = System.getProperty("os.name").toLowerCase();
    }

    private String [] characteriticStringsForOs;

    OS(String... characteriticStringsForOs){
        this.characteriticStringsForOs = characteriticStringsForOs;
    }

    public boolean isCurrentSystem(){
        return this.equals(getCurrentSystem());
    }

    public static OS getCurrentSystem(){
        // Returns the cached result after the first lookup.
        if(currentOS != null){
            return currentOS;
        }

        for(OS iteratedOS : OS.values()){
            if(iteratedOS.characteriticStringsForOs != null){
                for(String characteristicNamePart : iteratedOS.characteriticStringsForOs){
                    if(currentOSname.contains(characteristicNamePart)){
                        currentOS = iteratedOS;
                        return currentOS;
                    }
                }
            }
        }
        currentOS = UNKNOWN;
        return currentOS;
    }

    public static String getCurrentSystemFullName(){
        return currentOSname;
    }

    public static void main(String[] args) {
        System.out.println(OS.getCurrentSystem());
    }


}
