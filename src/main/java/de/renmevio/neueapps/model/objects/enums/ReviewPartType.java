/*
 * Enumerates the kinds of review part and maps integer codes onto them.
 */
package de.renmevio.neueapps.model.objects.enums;

public enum ReviewPartType {
	INTRO,
	SUBTITLE,
	TEXT,
	IMAGE,
	ATTACHMENT,
	YOUTUBE;
	
    /**
     * Maps 0 to 5 onto the constants in declaration order, so 3 gives IMAGE; any other value, such
     * as -1 or 6, matches no case and keeps the initial TEXT.
     */
    public static ReviewPartType fromInteger(int x) {
    	ReviewPartType rpt = TEXT;
        switch(x) {
        	case 0: rpt = INTRO;
        			break;
        			
        	case 1: rpt = SUBTITLE;
        			break;
        			
        	case 2: rpt = TEXT;
        			break;
        			
        	case 3: rpt = IMAGE;
        			break;
        			
        	case 4: rpt = ATTACHMENT;
        			break;
        			
        	case 5: rpt = YOUTUBE;
        			break;
        }
        return rpt;
    }
}
