/*
 * Holds a tray definition as nested public lists, plus a separate table of thickness ranges. Each
 * tray has per-locale lists of tray-type ids, thickness ids and type–thickness combinations, and
 * each combination carries Dom and Exp default thickness ids. clone builds a deep copy with new
 * lists at every level. deleteEmptyValue and requestToConvertStringId both begin by cloning, so
 * neither changes the lists of this instance. Every method here iterates trayInfoList,
 * thickSpecInfoList and every nested list without null checks, so all of them must be set first.
 */
package jp.co.velralio.advop.announce.papersetting;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.advop.announce.StringIdConverter;

public class FeedExitPaperDefinition implements Cloneable{
	
	//対応言語
    public static String LOCALE_DOM = "localeDom";
    public static String LOCALE_Na = "localeNa";
    public static String LOCALE_Eu = "localeEu";
    public static String LOCALE_As = "localeAs";
	
	public static class TrayInfo {
		public long trayLangID;
		public List<LocaleTrayInfo> localeTrayInfoList;
	}
	public static class LocaleTrayInfo {
		public String locale;
		public List<Long> trayTypeList;
		public List<Long> trayThickList;
		public List<TypeThickCombination> typeThickCombinationList;
	}
	/**
	 * Ties one tray-type id to the thickness ids allowed for it, with separate Dom and Exp default
	 * thickness ids.
	 */
	public static class TypeThickCombination {
		public long trayTypeLangId;
		public List<Long> trayThickList;
		public long defaultTrayThickLangIdDom;
		public long defaultTrayThickLangIdExp;		
	}
	
	public List<TrayInfo> trayInfoList;
	
	/**
	 * One range record per thickness id, holding Dom and Exp minimum and maximum values.
	 */
	public static class ThickSpecInfo {
		public long trayThickLangId;
		public long domMin;
		public long domMax;
		public long expMin;
		public long expMax;
	}
	public List<ThickSpecInfo> thickSpecInfoList;
	
	
	/**
	 * The copy does not call super.clone. It creates new list objects at every level and copies
	 * scalars and element references, so adding or removing entries on the copy never affects the
	 * original.
	 */
	@Override
	public FeedExitPaperDefinition clone() {
		FeedExitPaperDefinition clone = new FeedExitPaperDefinition();
		clone.trayInfoList = new ArrayList<TrayInfo>();
		for (TrayInfo trayInfo : trayInfoList) {
			TrayInfo cTrayInfo = new TrayInfo();
			cTrayInfo.trayLangID = trayInfo.trayLangID;
			cTrayInfo.localeTrayInfoList = new ArrayList<LocaleTrayInfo>();
			for (LocaleTrayInfo localeTrayInfo : trayInfo.localeTrayInfoList) {
				LocaleTrayInfo cLocaleTrayInfo = new LocaleTrayInfo();
				cLocaleTrayInfo.locale = localeTrayInfo.locale;
				cLocaleTrayInfo.trayTypeList = new ArrayList<Long>();
				Iterator<Long> iterator = localeTrayInfo.trayTypeList.iterator();
				while (iterator.hasNext()) {
					Long trayType = iterator.next();
					cLocaleTrayInfo.trayTypeList.add(trayType);
				}
				cLocaleTrayInfo.trayThickList = new ArrayList<Long>();
				iterator = localeTrayInfo.trayThickList.iterator();
				while (iterator.hasNext()) {
					Long trayThick = iterator.next();
					cLocaleTrayInfo.trayThickList.add(trayThick);
				}
				cLocaleTrayInfo.typeThickCombinationList = new ArrayList<TypeThickCombination>();
				for (TypeThickCombination typeThickCombination
						: localeTrayInfo.typeThickCombinationList) {
					TypeThickCombination cTypeThickCombination
						= new TypeThickCombination();
					cTypeThickCombination.trayTypeLangId
						= typeThickCombination.trayTypeLangId;
					cTypeThickCombination.trayThickList
						= new ArrayList<Long>();
					for (Long combiTrayThick : typeThickCombination.trayThickList) {
						cTypeThickCombination.trayThickList.add(combiTrayThick);
					}
					cTypeThickCombination.defaultTrayThickLangIdDom
						= typeThickCombination.defaultTrayThickLangIdDom;
					cTypeThickCombination.defaultTrayThickLangIdExp
						= typeThickCombination.defaultTrayThickLangIdExp;
					cLocaleTrayInfo.typeThickCombinationList.add(cTypeThickCombination);
				}
				cTrayInfo.localeTrayInfoList.add(cLocaleTrayInfo);
			}
			clone.trayInfoList.add(cTrayInfo);
		}
		
		clone.thickSpecInfoList = new ArrayList<ThickSpecInfo>();
		for (ThickSpecInfo thickSpecInfo : thickSpecInfoList) {
			ThickSpecInfo cThickSpecInfo = new ThickSpecInfo();
			cThickSpecInfo.trayThickLangId = thickSpecInfo.trayThickLangId;
			cThickSpecInfo.domMin = thickSpecInfo.domMin;
			cThickSpecInfo.domMax = thickSpecInfo.domMax;
			cThickSpecInfo.expMin = thickSpecInfo.expMin;
			cThickSpecInfo.expMax = thickSpecInfo.expMax;
			clone.thickSpecInfoList.add(cThickSpecInfo);
		}
		return clone;
	}

	/**
	 * Returns a cleaned copy and leaves this instance untouched. Zero entries are removed from
	 * each locale's trayTypeList and trayThickList and from each combination's trayThickList.
	 * Scalar ids such as trayTypeLangId and the default thickness ids are kept even when they are
	 * zero.
	 */
	public FeedExitPaperDefinition deleteEmptyValue() {
		FeedExitPaperDefinition feedExitPaperDefinition = this.clone();
		
		for (int i = 0; i < feedExitPaperDefinition.trayInfoList.size(); i++) {
			TrayInfo trayInfo = feedExitPaperDefinition.trayInfoList.get(i);
			
			for (int j = 0; j < trayInfo.localeTrayInfoList.size(); j++) {
				LocaleTrayInfo localeTrayInfo = trayInfo.localeTrayInfoList.get(j);

				for (int k = 0; k < localeTrayInfo.trayTypeList.size(); k++) {
					long trayType = localeTrayInfo.trayTypeList.get(k);
					if (trayType == 0) {
						// The primitive long cannot match remove(int), so it is boxed and
						// remove(Object) deletes the first element equal to 0. Earlier zeros are
						// already gone, so that element is the one at k. For example, [5,0,0,7]
						// becomes [5,0,7] with k back at 1, then [5,7].
						localeTrayInfo.trayTypeList.remove(trayType);
						// 削除した位置を再検査する
						k--;
					}
				}
				for (int k = 0; k < localeTrayInfo.trayThickList.size(); k++) {
					long trayThick = localeTrayInfo.trayThickList.get(k);
					if (trayThick == 0) {
						localeTrayInfo.trayThickList.remove(trayThick);
						k--;
					}					
				}
				
				for (int k = 0; k < localeTrayInfo.typeThickCombinationList.size(); k++) {
					
					TypeThickCombination typeThickCombination 
							= localeTrayInfo.typeThickCombinationList.get(k);
					
					for (int l = 0; l < typeThickCombination.trayThickList.size(); l++) {
						long combiTrayThick = typeThickCombination.trayThickList.get(l);
						if (combiTrayThick == 0) {
							typeThickCombination.trayThickList.remove(combiTrayThick);
							l--;
						}
					}
					
				}
				
			}
			
			
		}
		
		return feedExitPaperDefinition;
	}
	
	/**
	 * Walks a clone and passes each id to StringIdConverter in this order: tray id, tray types,
	 * thicknesses, then for each combination its type, thickness list and the Dom and Exp
	 * defaults, and finally every thickSpecInfo id. Return values are not kept, so any effect
	 * comes from the converter itself.
	 */
	public void requestToConvertStringId(Context context)  {
		
		FeedExitPaperDefinition feedExitPaperDefinition = this.clone();
		
		
		for (TrayInfo trayInfo : feedExitPaperDefinition.trayInfoList) {

			StringIdConverter.getInstance().convertId2String(context,
					trayInfo.trayLangID);
			
			for (LocaleTrayInfo localeTrayInfo : trayInfo.localeTrayInfoList) {
				
				Iterator<Long> iterator = localeTrayInfo.trayTypeList.iterator();
				while (iterator.hasNext()) {
					Long trayType = iterator.next();
					StringIdConverter.getInstance().convertId2String(context,
							trayType);					
				}
				
				iterator = localeTrayInfo.trayThickList.iterator();
				while (iterator.hasNext()) {
					Long trayThick = iterator.next();
					StringIdConverter.getInstance().convertId2String(context,
							trayThick);					
				}
				
				for (TypeThickCombination typeThickCombination :
					localeTrayInfo.typeThickCombinationList) {
					
					StringIdConverter.getInstance().convertId2String(context,
							typeThickCombination.trayTypeLangId);					

					for (Long combiTrayThick : typeThickCombination.trayThickList) {
						StringIdConverter.getInstance().convertId2String(context,
								combiTrayThick);					
					}
					
					StringIdConverter.getInstance().convertId2String(context,
							typeThickCombination.defaultTrayThickLangIdDom);
					
					StringIdConverter.getInstance().convertId2String(context,
							typeThickCombination.defaultTrayThickLangIdExp);
					
				}
			}
			
		}
		
		
		// Range records are visited only after every tray has been walked.
		for (ThickSpecInfo thickSpecInfo : feedExitPaperDefinition.thickSpecInfoList) {
			StringIdConverter.getInstance().convertId2String(context,
					thickSpecInfo.trayThickLangId);					
		}		
	}
	
}
