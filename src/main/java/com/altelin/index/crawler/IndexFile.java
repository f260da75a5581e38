/*
 * Loads an XML file into a DOM, keeps the child nodes of its first navMap element, and can append
 * copies of nodes from other documents under the root element. It then writes the result back to
 * the same file. Parsing is non-validating and drops comments; any failure during construction is
 * rethrown as IllegalArgumentException carrying the file name. add rebuilds each element inside
 * this document and imports other node types, and save serialises the root element through an
 * in-memory buffer before overwriting the file.
 */
package com.altelin.index.crawler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class IndexFile {
	private Document mDoc;
    private Node mRootElement;
    private String fileName;
    private NodeList nList;
    
	
	public IndexFile(String fileNameIn) {
        fileName = fileNameIn;

         try {
            // prendi il documento
            File xmlFile = new File(fileName);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setValidating(false);
            dbFactory.setIgnoringComments(true);
            dbFactory.setIgnoringElementContentWhitespace(true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            mDoc = dBuilder.parse(xmlFile);
            //il rootElement
            mRootElement = mDoc.getDocumentElement();
            // nList holds the child nodes of the first navMap element. If parsing fails or there
            // is no navMap, construction fails with the cause.
            nList = mDoc.getElementsByTagName("navMap").item(0).getChildNodes();
			
		} catch (Exception e) {
			throw new IllegalArgumentException(fileName, e);
		} 

    }
	
	/**
	 * Returns the live DOM NodeList, which reflects later changes under navMap.
	 */
	public NodeList getnList() {
		return nList;
	}


	public void setnList(NodeList nList) {
		this.nList = nList;
	}


	/**
	 * Counts all child nodes of navMap, including text and other non-element nodes.
	 */
	public int getNodeSize(){
		return this.nList.getLength();
	}
	
	/**
	 * The node can come from any document: its element is recreated here, its attributes and
	 * children are copied, and the copy goes at the end of the root element, not inside navMap.
	 * node must be an element, because addAttributes reads its attribute map.
	 */
	public void add ( Node node) {
		// il nome del tag creato
        String eltName = node.getNodeName();
        Element elt = mDoc.createElement(eltName);
        //fai una ricorsione delle sue caratteristiche e figli
        this.addAttributes(node, elt);            
        this.addChildren(node, elt);                
        this.mRootElement.appendChild(elt);
	}
	
	/**
	 * Depth-first copy: each element child is recreated and attached to target before its own
	 * attributes and children are filled in. Text, CDATA and other non-element children are
	 * imported whole with importNode(child, true).
	 */
	private void addChildren(Node node, Element target) {
        NodeList childs = node.getChildNodes();
        int lenChilds = childs.getLength();
        for (int index = 0; index < lenChilds; index++) {
            Node child = childs.item(index);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                target.appendChild(mDoc.importNode(child, true));
                continue;
            }
            String eltName = child.getNodeName();
            Element elt = mDoc.createElement(eltName);
            target.appendChild(elt);                    //richiama
            this.addAttributes(child, elt);             //e aggiungi attributi
            this.addChildren(child, elt);
        }
    }
	
	/**
	 * Copies attributes by name and value only. getAttributes returns null for non-element nodes,
	 * so callers pass elements.
	 */
	private void addAttributes(Node source, Element target) {
        NamedNodeMap attributes = source.getAttributes();
        int len = attributes.getLength();
        for (int i = 0; i < len; i++) {
            Attr attribute = (Attr)attributes.item(i);
            target.setAttribute(attribute.getName(), attribute.getValue());
        }
    }
	
	public Document getDocumentElement(){
		return mDoc; 
	}
	
	// Salvataggio del nuovo document
	public void save () {
		  try {
			  	//Parte alla scrittura del file
			    TransformerFactory transformerFactory = TransformerFactory.newInstance();
		        Transformer transformer = transformerFactory.newTransformer();
		        // Only the root element's subtree is serialised, so nodes outside it, such as
		        // top-level processing instructions, are not written.
		        DOMSource source = new DOMSource(mRootElement);
		        FileOutputStream fos = null;
		        try {
		            // The transform runs in memory first, since opening the stream truncates the file.
		            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		            transformer.transform(source, new StreamResult(buffer));
		            fos = new FileOutputStream(fileName);
		            fos.write(buffer.toByteArray());
		        } catch (IOException e) {
		            // Write errors are printed, not thrown, so the caller is not told whether
		            // saving succeeded.
		            e.printStackTrace();
		        } finally {
		            if (fos != null) {
		                try {
		                    fos.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
		        }
		      
		  	  } catch (TransformerConfigurationException transformCof) {
			    // Configuration and transform failures are only printed; because the file is
			    // opened after the transform, it is left unchanged in that case.
			    transformCof.printStackTrace();
			  } 
		  	catch (TransformerException transformEx) {
			    transformEx.printStackTrace();
			  }
	}
	
}
