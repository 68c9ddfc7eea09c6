/*
 * Holds static, per-mode lists of procedure names and one map slot per mode. Modes one to five
 * each list the same single name; mode seven adds a second one. No mode six entry is declared.
 */
package com.cytera.barcode.util;

import java.util.List;
import java.util.Map;

public final class Procedure {
    public static final String[]
            modeOne = new String[]{
            "spappbarcodechooseoperator"
    },
            modeTwo = new String[]{
            "spappbarcodechooseoperator"
    },
            modeThree = new String[]{
                    "spappbarcodechooseoperator"
            },
            modeFour = new String[]{
                    "spappbarcodechooseoperator"
            },
            modeFive = new String[]{
                    "spappbarcodechooseoperator"
            },
            modeSeven = new String[]{
                    "spappbarcodechooseoperator",
                    "spappbarcodeuploaddataformode7"
            };
    /**
     * These maps have no initializer, so each stays null until some code assigns it.
     */
    public static Map<String, List<String>>
            modeOneProcedureMap,
            modeTwoProcedureMap,
            modeThreeProcedureMap,
            modeFourProcedureMap,
            modeFiveProcedureMap,
            modeSevenProcedureMap;
}
