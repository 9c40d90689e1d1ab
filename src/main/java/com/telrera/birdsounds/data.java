/*
 * Holds constant tables of Android resource ids and strings for 35 birds: large pictures, small
 * pictures, sound clips, clips named after each bird, and four rows of names. Nothing is computed
 * here. Every table has 35 entries. The picture and sound tables list their resources in one
 * shared order, so a single index picks entries with the same numeric suffix from all three.
 */
package com.telrera.birdsounds;

/**
 * Fields of an interface are implicitly public, static and final, so any class can read them as
 * data.Imgid, and a class that implements the interface can use the bare names. The interface
 * declares no methods.
 */
public interface data {
	/**
	 * Large pictures, 35 entries. The resource suffixes do not match the array positions: the
	 * order is 0, then 15 to 18, then 1 to 14, then 19 to 34. So Imgid[1] is sample_15 and
	 * Imgid[5] is sample_1. The R constants are ints, autoboxed into Integer here.
	 */
	Integer[] Imgid = { 

			R.drawable.sample_0,R.drawable.sample_15,
			R.drawable.sample_16,R.drawable.sample_17,R.drawable.sample_18,
	
			R.drawable.sample_1,R.drawable.sample_2,
			R.drawable.sample_3, R.drawable.sample_4, R.drawable.sample_5,
			R.drawable.sample_6, R.drawable.sample_7, R.drawable.sample_8,
			R.drawable.sample_9, R.drawable.sample_10, R.drawable.sample_11,
			R.drawable.sample_12,R.drawable.sample_13,R.drawable.sample_14,
			R.drawable.sample_19,R.drawable.sample_20,R.drawable.sample_21,
			R.drawable.sample_22,R.drawable.sample_23,R.drawable.sample_24,
			R.drawable.sample_25,R.drawable.sample_26,R.drawable.sample_27,
			R.drawable.sample_28,R.drawable.sample_29,R.drawable.sample_30,
			R.drawable.sample_31,R.drawable.sample_32,R.drawable.sample_33,
			R.drawable.sample_34
	};

	/**
	 * Small pictures, 35 entries, in the same suffix order as Imgid, so SmallImgid[i] and Imgid[i]
	 * carry the same suffix. For example, index 19 holds ssample_19 here and sample_19 in Imgid.
	 * Adding a picture means adding it at the same position in both tables.
	 */
	Integer[] SmallImgid = {

			R.drawable.ssample_0,R.drawable.ssample_15,
			R.drawable.ssample_16,R.drawable.ssample_17, R.drawable.ssample_18,
		
			R.drawable.ssample_1,R.drawable.ssample_2,
			R.drawable.ssample_3,R.drawable.ssample_4,R.drawable.ssample_5,
			R.drawable.ssample_6, R.drawable.ssample_7,
			R.drawable.ssample_8, R.drawable.ssample_9,R.drawable.ssample_10, 
			R.drawable.ssample_11, R.drawable.ssample_12, 
			R.drawable.ssample_13,R.drawable.ssample_14, R.drawable.ssample_19,
			R.drawable.ssample_20,R.drawable.ssample_21,R.drawable.ssample_22,
			R.drawable.ssample_23, R.drawable.ssample_24,
			R.drawable.ssample_25,R.drawable.ssample_26,R.drawable.ssample_27,
			R.drawable.ssample_28,R.drawable.ssample_29,R.drawable.ssample_30,
			R.drawable.ssample_31,R.drawable.ssample_32,R.drawable.ssample_33,
			R.drawable.ssample_34
	};

	/**
	 * Raw clips named after each bird, 35 entries, ordered by bird rather than by numeric suffix.
	 * Index 5 is R.raw.duck, and AnimalNames[0][5] is "Duck". Its position 5 does not carry suffix
	 * 5 in the other tables, which hold suffix 1 there.
	 */
	Integer[] AnimalNameId = {
			R.raw.sparrow,R.raw.bluejay,R.raw.canary,R.raw.pelican,R.raw.quail, R.raw.duck,R.raw.hawk,
			R.raw.flamingo,R.raw.flicker,R.raw.hummingbird,R.raw.kingfisher,
			R.raw.nightingale, R.raw.owl,R.raw.parrot,R.raw.rooster, 
			R.raw.crow,R.raw.whipbird,R.raw.turkey,R.raw.woodpecker,R.raw.pigeon,
			R.raw.goldfinch,R.raw.sandpiper,R.raw.robin,R.raw.grosbeak,
			R.raw.waxwing,R.raw.loon,R.raw.swallow,R.raw.ostrich,R.raw.emubird,
			R.raw.avocet,R.raw.blackbird, R.raw.penguine,R.raw.seagull,R.raw.cardinal,
			R.raw.mockingbird
				};

	/**
	 * Sound clips, 35 entries, in the same suffix order as the two picture tables: 0, 15 to 18, 1
	 * to 14, 19 to 34. So Soundid[i] shares its suffix with Imgid[i] and SmallImgid[i]. For
	 * example, Soundid[4] is sound_file_18, matching sample_18 and ssample_18.
	 */
	Integer[] Soundid = { R.raw.sound_file_0,R.raw.sound_file_15,
			R.raw.sound_file_16,R.raw.sound_file_17,
			R.raw.sound_file_18, 
			R.raw.sound_file_1, R.raw.sound_file_2,
			R.raw.sound_file_3,R.raw.sound_file_4, R.raw.sound_file_5,
			R.raw.sound_file_6, R.raw.sound_file_7, R.raw.sound_file_8,
			R.raw.sound_file_9, R.raw.sound_file_10, R.raw.sound_file_11,
			R.raw.sound_file_12, R.raw.sound_file_13,R.raw.sound_file_14,
			R.raw.sound_file_19, R.raw.sound_file_20,R.raw.sound_file_21,
			R.raw.sound_file_22, R.raw.sound_file_23, R.raw.sound_file_24,
			R.raw.sound_file_25, R.raw.sound_file_26, R.raw.sound_file_27,
			R.raw.sound_file_28, R.raw.sound_file_29, R.raw.sound_file_30,
			R.raw.sound_file_31, R.raw.sound_file_32, R.raw.sound_file_33,
			R.raw.sound_file_34
	};
	
	/**
	 * Row 0 has 35 names, in the same order as AnimalNameId, so AnimalNames[0][i] names the bird
	 * whose clip is AnimalNameId[i]. The German, French and Spanish rows also hold
	 * 35 names each, one for every picture.
	 */
	String[][] AnimalNames={{"Sparrow",
							"BlueJay",
							"Canary",
							"Pelican",
							"Quail",
							"Duck",
							"Hawk",
							"Flamingo",
							"Flicker",
							"HummingBird",
							"Kingfisher",
							"Nightingale",
							"Owl",
							"Parrot",
							"Rooster",
							"Crow",
							"Whipbird",
							"Turkey",
							"Woodpecker",
							"Pigeon",
							"GoldFinch",
							"SandPiper",
							"Robin",
							"Grosbeak",
							"Waxwing",
							"Loon",
							"swallow",
							"Ostrich",
							"Emu Bird",
							"Avocet",
							"Black Bird",
							"Penguine",
							"Sea Gull",
							"Cardinal",
							"Mocking Bird"},{
								"Spatz",
								"BlueJay",
								"Kanarienvogel",
								"Pelikan",
								"Wachtel",
								"Ente",
								"Falke",
								"Flamingo",
								"Flimmern",
								"Hummingbird",
								"Eisvogel",
								"Nachtigall",
								"Eule",
								"Papagei",
								"Hahn",
								"Krähe",
								"Whipbird",
								"Türkei",
								"Specht",
								"Schaf ",
								"Stieglitz",
								"Sandpiper",
								"Rotkehlchen",
								"Grosbeak",
								"Seidenschwanz",
								"Lohn",
								"Schlucken",
								"Strauß",
								"Emu",
								"Säbelschnäbler",
								"Amsel",
								"Pinguin",
								"Möwe",
								"Kardinal",
								"Spottdrossel"},
								{
								"Sparrow",
								"BlueJay",
								"Canaries",
								"Pelican",
								"Quail",
								"Duck",
								"Faucon",
								"Flamingo",
								"Flicker",
								"Colibri",
								"Kingfisher",
								"Nightingale",
								"Chouette",
								"Parrot",
								"Rooster",
								"Crow",
								"Ecureuil",
								"Turquie",
								"Pic",
								"Sheep",
								"Parrot",
								"Bécasseau",
								"Rouge-gorge",
								"Gros-bec",
								"Jaseur",
								"Plongeon",
								"Hirondelle",
								"Autruche",
								"Émeu",
								"Avocette",
								"Merle",
								"Manchot",
								"Mouette",
								"Cardinal",
								"Moqueur"},{
								"Sparrow",
								"BlueJay",
								"Canarias",
								"Pelícano",
								"Codorniz",
								"Pato",
								"Halcón",
								"Flamingo",
								"parpadeo",
								"Colibrí",
								"Martín Pescador",
								"Nightingale",
								"Búho",
								"Loro",
								"Gallo",
								"Cuervo",
								"Ardilla",
								"Turquía",
								"Carpintero",
								"Sheep ",
								"Loro",
								"Correlimos",
								"Petirrojo",
								"Picogrueso",
								"Ampelis",
								"Colimbo",
								"Golondrina",
								"Avestruz",
								"Emú",
								"Avoceta",
								"Mirlo",
								"Pingüino",
								"Gaviota",
								"Cardenal",
								"Sinsonte"}
								
	};
	
}
