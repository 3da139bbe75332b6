/*
 * Turns subtitle language tags into Korean display names, and turns file URLs into Windows paths.
 * The two static methods share no state. Both return strings, and the language lookup hands back
 * its input when no name matches.
 */
package com.brametix.player.util;

import com.brametix.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class VLCUtils {
    /**
     * Each case pairs a three-letter code with its English name, so "ENG", "eng" and "English" all
     * give 영어 once the input is lowercased. A null argument throws at toLowerCase.
     */
    public static String toLanguage(String subtitleLangCode){
        String language;

        switch (subtitleLangCode.toLowerCase()){
            case "ara":
            case "arabic":
                language = "아랍어";
                break;
            case "arm":
            case "armenian":
                language = "아르메니아어";
                break;
            case "aze":
            case "azerbaijani":
                language = "아제르바이잔어";
                break;
            case "bul":
            case "bulgarian":
                language = "불가리아어";
                break;
            case "cze":
            case "czech":
                language = "체코어";
                break;
            case "chi":
            case "chinese":
                language = "중국어";
                break;
            case "dan":
            case "danish":
                language = "덴마크어";
                break;
            case "dut":
            case "dutch":
                language = "네덜란드어";
                break;
            case "eng":
            case "english":
                language = "영어";
                break;
            case "est":
            case "estonian":
                language = "에스토니아어";
                break;
            case "fas":
            case "persian":
                language = "페르시아어";
                break;
            case "fre":
            case "french":
                language = "프랑스어";
                break;
            case "ger":
            case "german":
                language = "독일어";
                break;
            case "gre":
            case "greek":
                language = "그리스어";
                break;
            case "heb":
            case "hebrew":
                language = "히브리어";
                break;
            case "hrv":
            case "croatian":
                language = "크로아티아어";
                break;
            case "hun":
            case "hungarian":
                language = "헝가리어";
                break;
            case "ind":
            case "indonesian":
                language = "인도네시아어";
                break;
            case "ita":
            case "italian":
                language = "이탈리아어";
                break;
            case "jpn":
            case "japanese":
                language = "일본어";
                break;
            case "kat":
            case "georgian":
                language = "조지아어";
                break;
            case "kor":
            case "korean":
                language = "한국어";
                break;
            case "lav":
            case "latvian":
                language = "라트비아어";
                break;
            case "lit":
            case "lithuanian":
                language = "리투아니아어";
                break;
            case "mon":
            case "mongolian":
                language = "몽골어";
                break;
            case "msa":
            case "malay":
                language = "말레이어";
                break;
            case "nep":
            case "nepali":
                language = "네팔어";
                break;
            case "nor":
            case "norwegian":
                language = "노르웨이어";
                break;
            case "pol":
            case "polish":
                language = "폴란드어";
                break;
            case "por":
            case "portuguese":
                language = "포르투갈어";
                break;
            case "ron":
            case "romanian":
                language = "루마니아어";
                break;
            case "rus":
            case "russian":
                language = "러시아어";
                break;
            case "scr":
            case "serbo-croatian":
                language = "세르보크로아티아어";
                break;
            case "sin":
            case "sinhala":
                language = "싱할라어";
                break;
            case "slk":
            case "slovak":
                language = "슬로바키아어";
                break;
            case "slv":
            case "slovenian":
                language = "슬로베니아어";
                break;
            case "spa":
            case "spanish":
                language = "스페인어";
                break;
            case "swa":
            case "swahili":
                language = "스와힐리어";
                break;
            case "swe":
            case "swedish":
                language = "스웨덴어";
                break;
            case "tha":
            case "thai":
                language = "태국어";
                break;
            case "tur":
            case "turkish":
                language = "터키어";
                break;
            case "ukr":
            case "ukrainian":
                language = "우크라이나어";
                break;
            case "urd":
            case "urdu":
                language = "우르두어";
                break;
            case "vie":
            case "vietnamese":
                language = "베트남어";
                break;
            // The fallback returns the argument exactly as passed, not lowercased, so "XYZ" comes
            // back as "XYZ".
            default:
                language = subtitleLangCode;
                break;
        }

        return language;
    }

    public static String convertToWindowsFilePath(String urlPath) {
        if(Utils.isEmpty(urlPath)) return "";

        String pathWithoutScheme = urlPath.replace("file:///", "");
        String windowsFilePath;
        try {
            // Decoding comes before the slash swap, so an encoded %2F also ends up as a backslash.
            // URLDecoder also turns '+' into a space, and it throws IllegalArgumentException on a
            // malformed % escape, which this method does not catch.
            windowsFilePath = URLDecoder.decode(pathWithoutScheme, "UTF-8");
            windowsFilePath = windowsFilePath.replace('/', '\\');
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return windowsFilePath;
    }
}
