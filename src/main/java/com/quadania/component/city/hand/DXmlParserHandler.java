/*
 * SAX handler that builds one District per "District" element from its DistrictName, ID and CID
 * attributes. Results accumulate in one list, returned by getDataList after parsing, and the list
 * is never cleared.
 */
package com.quadania.component.city.hand;

import com.quadania.component.city.model.District;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析区县xml文件的handler: District 节点的 DistrictName、ID 及所属城市 CID
 */
public class DXmlParserHandler extends DefaultHandler {

    private List<District> districtList = new ArrayList<>();

    public List<District> getDataList() {
        return districtList;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("District")) {
            District district = new District();
            district.setName(attributes.getValue("DistrictName"));
            district.setCode(attributes.getValue("ID"));
            // The parent city id CID is stored in the letter field, which District uses for the
            // parent city code; there is no separate parent field.
            district.setLetter(attributes.getValue("CID"));
            districtList.add(district);
        }
    }
}
