/*
 * Builds a fixed table of Country entries once, when the class is first initialized, and derives
 * lookup structures from it. Each entry is made from a flag drawable resource id and three
 * strings. The static initializer first appends every row to countries and sorts that list with
 * CountryComparator. Only then does it walk the sorted list to fill the three maps and the
 * dialCodes list. As a result, dialCodes follows the sorted order, and where keys repeat, the
 * sorted order decides which Country a map keeps. Nothing is recomputed later, so callers read the
 * public static collections directly.
 */
package com.elvalio.itelmobiledialer.util;

import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds only static state and declares no methods. Because no constructor is declared, Java
 * supplies a public no-argument one, but an instance carries no state of its own; all data lives
 * in the static fields, filled exactly once by the initializer below.
 */
public final class CountryList {
    /**
     * Master list of every row added in the static block, 239 in all. After initialization it is
     * in CountryComparator order rather than the order the rows are written in. final fixes only
     * the reference, so later add, remove or sort calls still change the contents, and the maps
     * and dialCodes are not rebuilt to match.
     */
    public static final ArrayList<Country> countries = new ArrayList<>();
    /**
     * Filled with each Country's name field, not its dialingCode. There is one string per entry,
     * in the same sorted order as countries, so it ends with 239 strings. Unlike the maps, it
     * keeps duplicates.
     */
    public static final ArrayList<String> dialCodes = new ArrayList<>();
    /**
     * Keyed by each Country's dialingCode field. Several rows repeat the same fourth string, so
     * when a key repeats, only the Country reached last in the sorted loop remains. This map can
     * therefore hold fewer entries than countries.
     */
    public static final HashMap<String, Country> countryByCode = new HashMap<>();
    /**
     * Keyed by the isoCode field lowercased with the default locale's rules, so lookups must pass
     * the lowercase form. For example, an isoCode of "DE" is stored under "de", and get("DE")
     * returns null.
     */
    public static final HashMap<String, Country> countryByName = new HashMap<>();
    /**
     * Keyed by the name field exactly as stored, with case, spaces and punctuation intact. No
     * lowercasing is applied here, unlike countryByName, so a lookup key must match the stored
     * name character for character.
     */
    public static final HashMap<String, Country> countryByDialCode = new HashMap<>();

    static {
        // Each row passes a flag drawable id from the generated R class, then three strings: a
        // display name, a two-letter uppercase code, and a digit-only code with no plus sign or
        // leading zero. A new row needs a matching flag drawable, because a reference to a missing
        // resource name fails compilation.
        countries.add(new Country(R.drawable.flag_afghanistan, "Afghanistan", "AF", "93"));
        countries.add(new Country(R.drawable.flag_albania, "Albania", "AL", "355"));
        countries.add(new Country(R.drawable.flag_algeria, "Algeria", "DZ", "213"));
        // Four-digit strings starting with 1, such as this one, are distinct strings from the
        // plain "1" on the Canada and United States rows. A HashMap compares whole keys, so these
        // entries stay separate from those two under exact-key lookups.
        countries.add(new Country(R.drawable.flag_american_samoa, "American Samoa", "AS", "1684"));
        countries.add(new Country(R.drawable.flag_andorra, "Andorra", "AD", "376"));
        countries.add(new Country(R.drawable.flag_angola, "Angola", "AO", "244"));
        countries.add(new Country(R.drawable.flag_anguilla, "Anguilla", "AI", "1264"));
        countries.add(new Country(R.drawable.flag_antigua_and_barbuda, "Antigua and Barbuda", "AG", "1268"));
        countries.add(new Country(R.drawable.flag_argentina, "Argentina", "AR", "54"));
        countries.add(new Country(R.drawable.flag_armenia, "Armenia", "AM", "374"));
        countries.add(new Country(R.drawable.flag_aruba, "Aruba", "AW", "297"));
        // "61" is repeated on the Christmas Island row. In any map keyed on this value, only
        // whichever of the two comes later after sorting stays reachable.
        countries.add(new Country(R.drawable.flag_australia, "Australia", "AU", "61"));
        countries.add(new Country(R.drawable.flag_austria, "Austria", "AT", "43"));
        countries.add(new Country(R.drawable.flag_azerbaijan, "Azerbaijan", "AZ", "994"));
        countries.add(new Country(R.drawable.flag_bahamas, "Bahamas", "BS", "1242"));
        countries.add(new Country(R.drawable.flag_bahrain, "Bahrain", "BH", "973"));
        countries.add(new Country(R.drawable.flag_bangladesh, "Bangladesh", "BD", "880"));
        countries.add(new Country(R.drawable.flag_barbados, "Barbados", "BB", "1246"));
        countries.add(new Country(R.drawable.flag_belarus, "Belarus", "BY", "375"));
        countries.add(new Country(R.drawable.flag_belgium, "Belgium", "BE", "32"));
        countries.add(new Country(R.drawable.flag_belize, "Belize", "BZ", "501"));
        countries.add(new Country(R.drawable.flag_benin, "Benin", "BJ", "229"));
        countries.add(new Country(R.drawable.flag_bermuda, "Bermuda", "BM", "1441"));
        countries.add(new Country(R.drawable.flag_bhutan, "Bhutan", "BT", "975"));
        countries.add(new Country(R.drawable.flag_bolivia, "Bolivia", "BO", "591"));
        // "599" also appears on the Curacao row. A map keyed on this string keeps just one of
        // these two Country objects.
        countries.add(new Country(R.drawable.flag_bonaire_sint_eustatius_and_saba, "Bonaire, Sint Eustatius and Saba", "BQ", "599"));
        countries.add(new Country(R.drawable.flag_bosnia_and_herzegovina, "Bosnia and Herzegovina", "BA", "387"));
        countries.add(new Country(R.drawable.flag_botswana, "Botswana", "BW", "267"));
        countries.add(new Country(R.drawable.flag_brazil, "Brazil", "BR", "55"));
        countries.add(new Country(R.drawable.flag_british_indian_ocean_territory, "British Indian Ocean Territory", "IO", "246"));
        countries.add(new Country(R.drawable.flag_british_virgin_islands, "British Virgina Islands", "VG", "1284"));
        countries.add(new Country(R.drawable.flag_brunei, "Brunei", "BN", "673"));
        countries.add(new Country(R.drawable.flag_bulgaria, "Bulgaria", "BG", "359"));
        countries.add(new Country(R.drawable.flag_burkina_faso, "Burkina Faso", "BF", "226"));
        countries.add(new Country(R.drawable.flag_burundi, "Burundi", "BI", "257"));
        countries.add(new Country(R.drawable.flag_cambodia, "Cambodia", "KH", "855"));
        countries.add(new Country(R.drawable.flag_cameroon, "Cameroon", "CM", "237"));
        // "1" is repeated on the United States row. Exact-key lookups on "1" therefore reach at
        // most one of the two.
        countries.add(new Country(R.drawable.flag_canada, "Canada", "CA", "1"));
        countries.add(new Country(R.drawable.flag_cape_verde, "Cape Verde", "CV", "238"));
        countries.add(new Country(R.drawable.flag_cayman_islands, "Cayman Islands", "KY", "1345"));
        countries.add(new Country(R.drawable.flag_central_african_republic, "Central African Republic", "CF", "236"));
        countries.add(new Country(R.drawable.flag_chad, "Chad", "TD", "235"));
        countries.add(new Country(R.drawable.flag_chile, "Chile", "CL", "56"));
        countries.add(new Country(R.drawable.flag_china, "China", "CN", "86"));
        countries.add(new Country(R.drawable.flag_christmas_island, "Christmas Island", "CX", "61"));
        countries.add(new Country(R.drawable.flag_colombia, "Colombia", "CO", "57"));
        countries.add(new Country(R.drawable.flag_comoros, "Comoros", "KM", "269"));
        countries.add(new Country(R.drawable.flag_congo, "Congo", "CG", "242"));
        countries.add(new Country(R.drawable.flag_cook_islands, "Cook Islands", "CK", "682"));
        countries.add(new Country(R.drawable.flag_costa_rica, "Costa Rica", "CR", "506"));
        countries.add(new Country(R.drawable.flag_croatia, "Croatia", "HR", "385"));
        countries.add(new Country(R.drawable.flag_cuba, "Cuba", "CU", "53"));
        countries.add(new Country(R.drawable.flag_curacao, "Curacao", "CW", "599"));
        countries.add(new Country(R.drawable.flag_cyprus, "Cyprus", "CY", "357"));
        countries.add(new Country(R.drawable.flag_czech_republic, "Czech Republic", "CZ", "420"));
        countries.add(new Country(R.drawable.flag_cote_divoire, "Cote d'Ivoire", "CI", "225"));
        countries.add(new Country(R.drawable.flag_denmark, "Denmark", "DK", "45"));
        countries.add(new Country(R.drawable.flag_djibouti, "Djibouti", "DJ", "253"));
        countries.add(new Country(R.drawable.flag_dominica, "Dominica", "DM", "1767"));
        countries.add(new Country(R.drawable.flag_dominican_republic, "Dominican Republic", "DO", "1809"));
        countries.add(new Country(R.drawable.flag_ecuador, "Ecuador", "EC", "593"));
        countries.add(new Country(R.drawable.flag_egypt, "Egypt", "EG", "20"));
        countries.add(new Country(R.drawable.flag_el_salvador, "El Salvador", "SV", "503"));
        countries.add(new Country(R.drawable.flag_equatorial_guinea, "Equatorial Guinea", "GQ", "240"));
        countries.add(new Country(R.drawable.flag_eritrea, "Eritrea", "ER", "291"));
        countries.add(new Country(R.drawable.flag_estonia, "Estonia", "EE", "372"));
        countries.add(new Country(R.drawable.flag_ethiopia, "Ethiopia", "ET", "251"));
        countries.add(new Country(R.drawable.flag_falkland_islands, "Falkland Islands", "FK", "500"));
        countries.add(new Country(R.drawable.flag_faroe_islands, "Faroe Islands", "FO", "298"));
        countries.add(new Country(R.drawable.flag_fiji, "Fiji", "FJ", "679"));
        countries.add(new Country(R.drawable.flag_finland, "Finland", "FI", "358"));
        countries.add(new Country(R.drawable.flag_france, "France", "FR", "33"));
        countries.add(new Country(R.drawable.flag_french_guiana, "French Guiana", "GF", "594"));
        countries.add(new Country(R.drawable.flag_french_polynesia, "French Polynesia", "PF", "689"));
        countries.add(new Country(R.drawable.flag_gabon, "Gabon", "GA", "241"));
        countries.add(new Country(R.drawable.flag_gambia, "Gambia", "GM", "220"));
        countries.add(new Country(R.drawable.flag_georgia, "Georgia", "GE", "995"));
        countries.add(new Country(R.drawable.flag_germany, "Germany", "DE", "49"));
        countries.add(new Country(R.drawable.flag_ghana, "Ghana", "GH", "233"));
        countries.add(new Country(R.drawable.flag_gibraltar, "Gibraltar", "GI", "350"));
        countries.add(new Country(R.drawable.flag_greece, "Greece", "GR", "30"));
        countries.add(new Country(R.drawable.flag_greenland, "Greenland", "GL", "299"));
        countries.add(new Country(R.drawable.flag_grenada, "Grenada", "GD", "1473"));
        // "590" is shared with the Saint Barthelemy and Saint Martin rows. That is three rows
        // competing for one key in any map keyed on this value, and only the one last in sorted
        // order stays in the map.
        countries.add(new Country(R.drawable.flag_guadeloupe, "Guadeloupe", "GP", "590"));
        countries.add(new Country(R.drawable.flag_guam, "Guam", "GU", "1671"));
        countries.add(new Country(R.drawable.flag_guatemala, "Guatemala", "GT", "502"));
        // "44" is repeated on four rows: Guernsey, Isle Of Man, Jersey and United Kingdom. A map
        // keyed on this value ends with one of them under "44", while countries and dialCodes
        // still hold all four.
        countries.add(new Country(R.drawable.flag_guernsey, "Guernsey", "GG", "44"));
        countries.add(new Country(R.drawable.flag_guinea, "Guinea", "GN", "224"));
        countries.add(new Country(R.drawable.flag_guineabissau, "Guinea-Bissau", "GW", "245"));
        countries.add(new Country(R.drawable.flag_guyana, "Guyana", "GY", "592"));
        countries.add(new Country(R.drawable.flag_haiti, "Haiti", "HT", "509"));
        countries.add(new Country(R.drawable.flag_honduras, "Honduras", "HN", "504"));
        countries.add(new Country(R.drawable.flag_hong_kong, "Hong Kong", "HK", "852"));
        countries.add(new Country(R.drawable.flag_hungary, "Hungary", "HU", "36"));
        countries.add(new Country(R.drawable.flag_iceland, "Iceland", "IS", "354"));
        countries.add(new Country(R.drawable.flag_india, "India", "IN", "91"));
        countries.add(new Country(R.drawable.flag_indonesia, "Indonesia", "ID", "62"));
        countries.add(new Country(R.drawable.flag_iran, "Iran", "IR", "98"));
        countries.add(new Country(R.drawable.flag_iraq, "Iraq", "IQ", "964"));
        countries.add(new Country(R.drawable.flag_ireland, "Ireland", "IE", "353"));
        countries.add(new Country(R.drawable.flag_isle_of_man, "Isle Of Man", "IM", "44"));
        countries.add(new Country(R.drawable.flag_israel, "Israel", "IL", "972"));
        countries.add(new Country(R.drawable.flag_italy, "Italy", "IT", "39"));
        countries.add(new Country(R.drawable.flag_jamaica, "Jamaica", "JM", "1876"));
        countries.add(new Country(R.drawable.flag_japan, "Japan", "JP", "81"));
        countries.add(new Country(R.drawable.flag_jersey, "Jersey", "JE", "44"));
        countries.add(new Country(R.drawable.flag_jordan, "Jordan", "JO", "962"));
        // "7" is repeated on the Russia row. Which of the two a map keyed on "7" returns depends
        // on their order after sorting.
        countries.add(new Country(R.drawable.flag_kazakhstan, "Kazakhstan", "KZ", "7"));
        countries.add(new Country(R.drawable.flag_kenya, "Kenya", "KE", "254"));
        countries.add(new Country(R.drawable.flag_kiribati, "Kiribati", "KI", "686"));
        countries.add(new Country(R.drawable.flag_kuwait, "Kuwait", "KW", "965"));
        countries.add(new Country(R.drawable.flag_kyrgyzstan, "Kyrgyzstan", "KG", "996"));
        countries.add(new Country(R.drawable.flag_laos, "Laos", "LA", "856"));
        countries.add(new Country(R.drawable.flag_latvia, "Latvia", "LV", "371"));
        countries.add(new Country(R.drawable.flag_lebanon, "Lebanon", "LB", "961"));
        countries.add(new Country(R.drawable.flag_lesotho, "Lesotho", "LS", "266"));
        countries.add(new Country(R.drawable.flag_liberia, "Liberia", "LR", "231"));
        countries.add(new Country(R.drawable.flag_libya, "Libya", "LY", "218"));
        countries.add(new Country(R.drawable.flag_liechtenstein, "Liechtenstein", "LI", "423"));
        countries.add(new Country(R.drawable.flag_lithuania, "Lithuania", "LT", "370"));
        countries.add(new Country(R.drawable.flag_luxembourg, "Luxembourg", "LU", "352"));
        countries.add(new Country(R.drawable.flag_macao, "Macao", "MO", "853"));
        countries.add(new Country(R.drawable.flag_macedonia, "Macedonia", "MK", "389"));
        countries.add(new Country(R.drawable.flag_madagascar, "Madagascar", "MG", "261"));
        countries.add(new Country(R.drawable.flag_malawi, "Malawi", "MW", "265"));
        countries.add(new Country(R.drawable.flag_malaysia, "Malaysia", "MY", "60"));
        countries.add(new Country(R.drawable.flag_maldives, "Maldives", "MV", "960"));
        countries.add(new Country(R.drawable.flag_mali, "Mali", "ML", "223"));
        countries.add(new Country(R.drawable.flag_malta, "Malta", "MT", "356"));
        countries.add(new Country(R.drawable.flag_marshall_islands, "Marshall Islands", "MH", "692"));
        countries.add(new Country(R.drawable.flag_martinique, "Martinique", "MQ", "596"));
        countries.add(new Country(R.drawable.flag_mauritania, "Mauritania", "MR", "222"));
        countries.add(new Country(R.drawable.flag_mauritius, "Mauritius", "MU", "230"));
        // "262" is repeated on the Reunion row, so a map keyed on it keeps only one of the pair.
        countries.add(new Country(R.drawable.flag_mayotte, "Mayotte", "YT", "262"));
        countries.add(new Country(R.drawable.flag_mexico, "Mexico", "MX", "52"));
        countries.add(new Country(R.drawable.flag_micronesia, "Micronesia", "FM", "691"));
        countries.add(new Country(R.drawable.flag_moldova, "Moldova", "MD", "373"));
        countries.add(new Country(R.drawable.flag_monaco, "Monaco", "MC", "377"));
        countries.add(new Country(R.drawable.flag_mongolia, "Mongolia", "MN", "976"));
        countries.add(new Country(R.drawable.flag_montenegro, "Montenegro", "ME", "382"));
        countries.add(new Country(R.drawable.flag_montserrat, "Montserrat", "MS", "1664"));
        // "212" is repeated on the Western Sahara row. The later of the two after sorting
        // overwrites the earlier under that key.
        countries.add(new Country(R.drawable.flag_morocco, "Morocco", "MA", "212"));
        countries.add(new Country(R.drawable.flag_mozambique, "Mozambique", "MZ", "258"));
        countries.add(new Country(R.drawable.flag_myanmar, "Myanmar", "MM", "95"));
        countries.add(new Country(R.drawable.flag_namibia, "Namibia", "NA", "264"));
        countries.add(new Country(R.drawable.flag_nauru, "Nauru", "NR", "674"));
        countries.add(new Country(R.drawable.flag_nepal, "Nepal", "NP", "977"));
        countries.add(new Country(R.drawable.flag_netherlands, "Netherlands", "NL", "31"));
        countries.add(new Country(R.drawable.flag_new_caledonia, "New Caledonia", "NC", "687"));
        countries.add(new Country(R.drawable.flag_new_zealand, "New Zealand", "NZ", "64"));
        countries.add(new Country(R.drawable.flag_nicaragua, "Nicaragua", "NI", "505"));
        countries.add(new Country(R.drawable.flag_niger, "Niger", "NE", "227"));
        countries.add(new Country(R.drawable.flag_nigeria, "Nigeria", "NG", "234"));
        countries.add(new Country(R.drawable.flag_niue, "Niue", "NU", "683"));
        countries.add(new Country(R.drawable.flag_norfolk_island, "Norfolk Island", "NF", "672"));
        countries.add(new Country(R.drawable.flag_north_korea, "North Korea", "KP", "850"));
        countries.add(new Country(R.drawable.flag_northern_mariana_islands, "Northern Mariana Islands", "MP", "1670"));
        // "47" is repeated on the Svalbard And Jan Mayen row, another pair that collapses to one
        // value in a map keyed on this string.
        countries.add(new Country(R.drawable.flag_norway, "Norway", "NO", "47"));
        countries.add(new Country(R.drawable.flag_oman, "Oman", "OM", "968"));
        countries.add(new Country(R.drawable.flag_pakistan, "Pakistan", "PK", "92"));
        countries.add(new Country(R.drawable.flag_palau, "Palau", "PW", "680"));
        countries.add(new Country(R.drawable.flag_palestine, "Palestine", "PS", "970"));
        countries.add(new Country(R.drawable.flag_panama, "Panama", "PA", "507"));
        countries.add(new Country(R.drawable.flag_papua_new_guinea, "Papua New Guinea", "PG", "675"));
        countries.add(new Country(R.drawable.flag_paraguay, "Paraguay", "PY", "595"));
        countries.add(new Country(R.drawable.flag_peru, "Peru", "PE", "51"));
        countries.add(new Country(R.drawable.flag_philippines, "Philippines", "PH", "63"));
        countries.add(new Country(R.drawable.flag_poland, "Poland", "PL", "48"));
        countries.add(new Country(R.drawable.flag_portugal, "Portugal", "PT", "351"));
        countries.add(new Country(R.drawable.flag_puerto_rico, "Puerto Rico", "PR", "1787"));
        countries.add(new Country(R.drawable.flag_qatar, "Qatar", "QA", "974"));
        countries.add(new Country(R.drawable.flag_reunion, "Reunion", "RE", "262"));
        countries.add(new Country(R.drawable.flag_romania, "Romania", "RO", "40"));
        countries.add(new Country(R.drawable.flag_russia, "Russia", "RU", "7"));
        countries.add(new Country(R.drawable.flag_rwanda, "Rwanda", "RW", "250"));
        countries.add(new Country(R.drawable.flag_saint_barthelemy, "Saint Barthelemy", "BL", "590"));
        countries.add(new Country(R.drawable.flag_saint_helena, "Saint Helena", "SH", "290"));
        countries.add(new Country(R.drawable.flag_saint_kitts_and_nevis, "Saint Kitts And Nevis", "KN", "1869"));
        countries.add(new Country(R.drawable.flag_saint_lucia, "Saint Lucia", "LC", "1758"));
        countries.add(new Country(R.drawable.flag_saint_martin, "Saint Martin", "MF", "590"));
        countries.add(new Country(R.drawable.flag_saint_pierre_and_miquelon, "Saint Pierre And Miquelon", "PM", "508"));
        countries.add(new Country(R.drawable.flag_saint_vincent_and_the_grenadines, "Saint Vincent And The Grenadines", "VC", "1784"));
        countries.add(new Country(R.drawable.flag_samoa, "Samoa", "WS", "685"));
        countries.add(new Country(R.drawable.flag_san_marino, "San Marino", "SM", "378"));
        countries.add(new Country(R.drawable.flag_sao_tome_and_principe, "Sao Tome And Principe", "ST", "239"));
        countries.add(new Country(R.drawable.flag_saudi_arabia, "Saudi Arabia", "SA", "966"));
        countries.add(new Country(R.drawable.flag_senegal, "Senegal", "SN", "221"));
        countries.add(new Country(R.drawable.flag_serbia, "Serbia", "RS", "381"));
        countries.add(new Country(R.drawable.flag_seychelles, "Seychelles", "SC", "248"));
        countries.add(new Country(R.drawable.flag_sierra_leone, "Sierra Leone", "SL", "232"));
        countries.add(new Country(R.drawable.flag_singapore, "Singapore", "SG", "65"));
        countries.add(new Country(R.drawable.flag_sint_maarten_dutch_part, "Sint Maarten (Dutch part)", "SX", "1721"));
        countries.add(new Country(R.drawable.flag_slovakia, "Slovakia", "SK", "421"));
        countries.add(new Country(R.drawable.flag_slovenia, "Slovenia", "SI", "386"));
        countries.add(new Country(R.drawable.flag_solomon_islands, "Solomon Islands", "SB", "677"));
        countries.add(new Country(R.drawable.flag_somalia, "Somalia", "SO", "252"));
        countries.add(new Country(R.drawable.flag_south_africa, "South Africa", "ZA", "27"));
        countries.add(new Country(R.drawable.flag_south_korea, "South Korea", "KR", "82"));
        countries.add(new Country(R.drawable.flag_spain, "Spain", "ES", "34"));
        countries.add(new Country(R.drawable.flag_sri_lanka, "Sri Lanka", "LK", "94"));
        countries.add(new Country(R.drawable.flag_sudan, "Sudan", "SD", "249"));
        countries.add(new Country(R.drawable.flag_suriname, "Suriname", "SR", "597"));
        // Shares "47" with Norway. Both rows stay in countries, but a lookup by that string
        // reaches only one of them.
        countries.add(new Country(R.drawable.flag_svalbard_and_jan_mayen, "Svalbard And Jan Mayen", "SJ", "47"));
        countries.add(new Country(R.drawable.flag_swaziland, "Swaziland", "SZ", "268"));
        countries.add(new Country(R.drawable.flag_sweden, "Sweden", "SE", "46"));
        countries.add(new Country(R.drawable.flag_switzerland, "Switzerland", "CH", "41"));
        countries.add(new Country(R.drawable.flag_syria, "Syria", "SY", "963"));
        countries.add(new Country(R.drawable.flag_taiwan, "Taiwan", "TW", "886"));
        countries.add(new Country(R.drawable.flag_tajikistan, "Tajikistan", "TJ", "992"));
        countries.add(new Country(R.drawable.flag_tanzania, "Tanzania", "TZ", "255"));
        countries.add(new Country(R.drawable.flag_thailand, "Thailand", "TH", "66"));
        countries.add(new Country(R.drawable.flag_the_democratic_republic_of_congo, "The Democratic Republic Of Congo", "CD", "243"));
        countries.add(new Country(R.drawable.flag_timorleste, "Timor-Leste", "TL", "670"));
        countries.add(new Country(R.drawable.flag_togo, "Togo", "TG", "228"));
        countries.add(new Country(R.drawable.flag_tokelau, "Tokelau", "TK", "690"));
        countries.add(new Country(R.drawable.flag_tonga, "Tonga", "TO", "676"));
        countries.add(new Country(R.drawable.flag_trinidad_and_tobago, "Trinidad and Tobago", "TT", "1868"));
        countries.add(new Country(R.drawable.flag_tunisia, "Tunisia", "TN", "216"));
        countries.add(new Country(R.drawable.flag_turkey, "Turkey", "TR", "90"));
        countries.add(new Country(R.drawable.flag_turkmenistan, "Turkmenistan", "TM", "993"));
        countries.add(new Country(R.drawable.flag_turks_and_caicos_islands, "Turks And Caicos Islands", "TC", "1649"));
        countries.add(new Country(R.drawable.flag_tuvalu, "Tuvalu", "TV", "688"));
        countries.add(new Country(R.drawable.flag_us_virgin_islands, "U.S. Virgin Islands", "VI", "1340"));
        countries.add(new Country(R.drawable.flag_uganda, "Uganda", "UG", "256"));
        countries.add(new Country(R.drawable.flag_ukraine, "Ukraine", "UA", "380"));
        countries.add(new Country(R.drawable.flag_united_arab_emirates, "United Arab Emirates", "AE", "971"));
        // The last of the four "44" rows in written order. Sorting may still move it, so it is not
        // certain to be the Country kept under "44".
        countries.add(new Country(R.drawable.flag_united_kingdom, "United Kingdom", "GB", "44"));
        // Shares "1" with Canada. If both hold dialingCode "1", countryByCode.get("1") returns
        // whichever sorts later, and the other is reachable only by scanning countries.
        countries.add(new Country(R.drawable.flag_united_states, "United States", "US", "1"));
        countries.add(new Country(R.drawable.flag_uruguay, "Uruguay", "UY", "598"));
        countries.add(new Country(R.drawable.flag_uzbekistan, "Uzbekistan", "UZ", "998"));
        countries.add(new Country(R.drawable.flag_vanuatu, "Vanuatu", "VU", "678"));
        countries.add(new Country(R.drawable.flag_vatican, "Vatican", "VA", "379"));
        countries.add(new Country(R.drawable.flag_venezuela, "Venezuela", "VE", "58"));
        countries.add(new Country(R.drawable.flag_vietnam, "Vietnam", "VN", "84"));
        countries.add(new Country(R.drawable.flag_wallis_and_futuna, "Wallis And Futuna", "WF", "681"));
        countries.add(new Country(R.drawable.flag_western_sahara, "Western Sahara", "EH", "212"));
        countries.add(new Country(R.drawable.flag_yemen, "Yemen", "YE", "967"));
        countries.add(new Country(R.drawable.flag_zambia, "Zambia", "ZM", "260"));
        // Last row, making 239 added in total. Nothing here checks for repeated codes or names, so
        // duplicates pass straight into the sort and the lookup loop.
        countries.add(new Country(R.drawable.flag_zimbabwe, "Zimbabwe", "ZW", "263"));
        // Must run before the loop below. dialCodes takes its order from this list, and for
        // repeated keys, put lets the Country that sorts later overwrite the earlier one.
        // Collections.sort is stable, so rows the comparator ranks equal keep the order they were
        // added in.
        Collections.sort(countries, new CountryComparator());
        // Build the lookup tables from the sorted list
        for (int i = 0; i < countries.size(); i++) {
            // The index loop reads the list only after sorting, and each pass writes all four
            // derived structures from the same Country. As a result, they are filled in lockstep,
            // one entry at a time.
            Country country = countries.get(i);
            // HashMap.put replaces any earlier value for an equal key and returns the old one,
            // which is discarded here. So with two Country objects sharing dialingCode "1", the
            // second one processed replaces the first, and the first can no longer be found
            // through this map.
            countryByCode.put(country.dialingCode, country);
            // toLowerCase runs on every isoCode, so a Country with a null isoCode would throw
            // NullPointerException here. That would abort class initialization, and every later
            // use of CountryList in the process would then fail with NoClassDefFoundError.
            countryByName.put(country.isoCode.toLowerCase(), country);
            // Appends the name, not the dialing code. Both lists follow the same sorted order and
            // grow one step per iteration, so after the loop dialCodes.get(i) is the name of
            // countries.get(i) for each index i.
            dialCodes.add(country.name);
            // Keyed by name with no normalizing. If two Country objects shared a name, the later
            // one would replace the earlier here, while dialCodes above would still list both
            // strings, so the list and this map could then differ in size.
            countryByDialCode.put(country.name, country);
        }
    }
}
