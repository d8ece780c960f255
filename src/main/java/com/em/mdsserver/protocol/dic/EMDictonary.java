/*
 * Loads message templates from XML into one shared dictionary and answers lookups of field
 * definitions by message id. Each child of the root element is a template with a numeric id. Each
 * of the template's children becomes a DicField stored in a 2000-slot array at the position given
 * by its index attribute, and that field's own children become sub fields keyed by their index.
 * init reads every .xml file in a classpath directory and initFile reads one file path; both empty
 * the map first, so only the last load's templates remain. The get methods read that map, so they
 * find nothing before a load.
 */
package com.em.mdsserver.protocol.dic;

import com.em.mdsserver.protocol.codec.TypeCodec;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class EMDictonary {

    private Logger logger = LoggerFactory.getLogger(EMDictonary.class);

    /**
     * key:message id;value:the array of fields;
     */
    private HashMap<Integer, DicField[]> msgs = new HashMap<Integer, DicField[]>();

    /**
     * Holds the single instance; the JVM creates it when getInstance first touches this class, so
     * creation is lazy and happens once.
     */
    private static class SingletonHolder {
        public static final EMDictonary instance = new EMDictonary();
    }

    public static EMDictonary getInstance() {
        return SingletonHolder.instance;
    }

    public void init(String path) {
        msgs.clear();
        logger.debug("loading template...");
        try {
            ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] resources = resolver.getResources("classpath:" + path + "/*.xml");

            for (Resource resource : resources) {
                try {
                    // getFile needs the resource to exist as a file on disk; a resource packed in
                    // a jar throws here, and that file is skipped.
                    File inputXML = resource.getFile();
                    SAXReader saxReader = new SAXReader();
                    // Turns off external general and parameter entity resolution before parsing.
                    saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    Document document = saxReader.read(inputXML);
                    Element templates = document.getRootElement();
                    for (Iterator i = templates.elementIterator(); i.hasNext(); ) {
                        Element template = (Element) i.next();
                        // A missing or non-numeric id throws and ends this file; a repeated id,
                        // even from another file, replaces the earlier template.
                        int tid = Integer.valueOf(template.attribute("id").getValue());
                        // Holds slots 0 to 1999; an index outside that range throws at the store
                        // below, dropping this template and the rest of its file.
                        DicField[] dicFields = new DicField[2000];
                        for (Iterator j = template.elementIterator(); j.hasNext(); ) {
                            Element field = (Element) j.next();
                            DicField dicField = new DicField();
                            if (field.attribute("adaptType") != null) {
                                dicField.setAdaptType(field.attribute("adaptType").getValue());
                            }
                            // decimalPlaces is required, and a missing one throws, dropping this
                            // template and the rest of its file; adaptType, name and desc just
                            // stay null when absent.
                            dicField.setDecimalPlaces(Integer.valueOf(field.attribute("decimalPlaces").getValue()));
                            try {
                                // The codec attribute names a class loaded by reflection and built
                                // with its no-arg constructor. If the class is missing, is not a
                                // TypeCodec, or the attribute is absent, the error is logged and
                                // the field is still stored with a null codec.
                                TypeCodec typeCodec = (TypeCodec) Class.forName(field.attribute("codec").getValue()).newInstance();
                                dicField.setCodec(typeCodec);
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.error("EMD101:" + e.toString());
                            }
                            int index = Integer.valueOf(field.attribute("index").getValue());
                            dicField.setIndex(index);
                            if (field.attribute("name") != null) {
                                dicField.setName(field.attribute("name").getValue());
                            }
                            if (field.attribute("desc") != null) {
                                dicField.setDesc(field.attribute("desc").getValue());
                            }

                            /**sub elements*/
                            if (field.elements().size() > 0) {
                                // Only one level is read: each child becomes a sub field in the
                                // parent's map, keyed by its own index. Sub indexes are therefore
                                // not limited to 2000, a repeated one replaces the earlier entry,
                                // and deeper children are ignored.
                                for (Iterator k = field.elementIterator(); k.hasNext(); ) {
                                    Element subfield = (Element) k.next();
                                    DicField subDicField = new DicField();
                                    if (subfield.attribute("adaptType") != null) {
                                        subDicField.setAdaptType(subfield.attribute("adaptType").getValue());
                                    }
                                    subDicField.setDecimalPlaces(Integer.valueOf(subfield.attribute("decimalPlaces").getValue()));
                                    try {
                                        TypeCodec typeCodec = (TypeCodec) Class.forName(subfield.attribute("codec").getValue()).newInstance();
                                        subDicField.setCodec(typeCodec);
                                    } catch (Exception e) {
                                        logger.error(e.toString());
                                    }
                                    int tindex = Integer.valueOf(subfield.attribute("index").getValue());
                                    subDicField.setIndex(tindex);
                                    if (subfield.attribute("name") != null) {
                                        subDicField.setName(subfield.attribute("name").getValue());
                                    }
                                    if (subfield.attribute("desc") != null) {
                                        subDicField.setDesc(subfield.attribute("desc").getValue());
                                    }
                                    dicField.addsubField(tindex, subDicField);
                                }
                            }
                            // A later field with the same index overwrites this slot; slots that
                            // no field fills stay null.
                            dicFields[Integer.valueOf(field.attribute("index").getValue())] = dicField;
                        }
                        msgs.put(tid, dicFields);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error(e.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        logger.debug("template inited.");
    }

    /**
     * Loads a single XML file by file-system path with the same parsing rules as init. Any failure
     * is logged and ends the load, keeping the templates stored before it.
     */
    public void initFile(String path) {
        msgs.clear();
        logger.debug("loading template...");
        try {
            File inputXML = new File(path);
            SAXReader saxReader = new SAXReader();
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = saxReader.read(inputXML);
            Element templates = document.getRootElement();
            for (Iterator i = templates.elementIterator(); i.hasNext(); ) {
                Element template = (Element) i.next();
                int tid = Integer.valueOf(template.attribute("id").getValue());
                DicField[] dicFields = new DicField[2000];
                for (Iterator j = template.elementIterator(); j.hasNext(); ) {
                    Element field = (Element) j.next();
                    DicField dicField = new DicField();
                    if (field.attribute("adaptType") != null) {
                        dicField.setAdaptType(field.attribute("adaptType").getValue());
                    }
                    dicField.setDecimalPlaces(Integer.valueOf(field.attribute("decimalPlaces").getValue()));
                    try {
                        TypeCodec typeCodec = (TypeCodec) Class.forName(field.attribute("codec").getValue()).newInstance();
                        dicField.setCodec(typeCodec);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("EMD101:" + e.toString());
                    }
                    int index = Integer.valueOf(field.attribute("index").getValue());
                    dicField.setIndex(index);
                    if (field.attribute("name") != null) {
                        dicField.setName(field.attribute("name").getValue());
                    }
                    if (field.attribute("desc") != null) {
                        dicField.setDesc(field.attribute("desc").getValue());
                    }

                    /**sub elements*/
                    if (field.elements().size() > 0) {
                        for (Iterator k = field.elementIterator(); k.hasNext(); ) {
                            Element subfield = (Element) k.next();
                            DicField subDicField = new DicField();
                            if (subfield.attribute("adaptType") != null) {
                                subDicField.setAdaptType(subfield.attribute("adaptType").getValue());
                            }
                            subDicField.setDecimalPlaces(Integer.valueOf(subfield.attribute("decimalPlaces").getValue()));
                            try {
                                TypeCodec typeCodec = (TypeCodec) Class.forName(subfield.attribute("codec").getValue()).newInstance();
                                subDicField.setCodec(typeCodec);
                            } catch (Exception e) {
                                logger.error(e.toString());
                            }
                            int tindex = Integer.valueOf(subfield.attribute("index").getValue());
                            subDicField.setIndex(tindex);
                            if (subfield.attribute("name") != null) {
                                subDicField.setName(subfield.attribute("name").getValue());
                            }
                            if (subfield.attribute("desc") != null) {
                                subDicField.setDesc(subfield.attribute("desc").getValue());
                            }
                            dicField.addsubField(tindex, subDicField);
                        }
                    }
                    dicFields[Integer.valueOf(field.attribute("index").getValue())] = dicField;
                }
                msgs.put(tid, dicFields);

            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        logger.debug("template inited.");
    }

    /**
     * An unknown msgid and an index outside 0..1999 are both caught, logged and give null; an
     * empty slot gives null without a log. For a template with fields 0 and 5, get(id, 3) returns
     * null quietly and get(id, 2000) logs, then returns null.
     */
    public DicField get(int msgid, int index) {
        try {
            return msgs.get(msgid)[index];
        } catch (Exception e) {
            logger.error("msgid:" + msgid + ",index:" + index);
            return null;
        }
    }

    /**
     * Returns the stored array itself, so changes to it change the dictionary; gives null for an
     * unknown id.
     */
    public DicField[] get(int msgid) {
        return msgs.get(msgid);
    }

    /**
     * Scans slots from 0 up and returns the first field whose name equals the argument, or null if
     * none does. An unknown msgid is not caught here and throws NullPointerException.
     */
    public DicField get(int msgid, String name) {
        DicField[] dicFields = msgs.get(msgid);
        for (int i = 0; i < dicFields.length; i++) {
            if (dicFields[i] != null && dicFields[i].getName() != null && dicFields[i].getName().equals(name))
                return dicFields[i];
        }
        return null;
    }
}
