/*
 * Holds one product's catalog, price, sale, cart and screen-state values as a mutable bean that
 * can be copied, serialized and compared. The copy constructor shares its source's maps and images
 * instead of duplicating them. Custom writeObject and readObject carry most fields in one fixed
 * order but leave out the images and a few screen flags. Two products are equal when their itemKey
 * strings match. equalsWeightedProduct widens this by matching the other product's itemKey against
 * the values of this product's sizes map.
 */
package com.altario.CircularData.s2g.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Bean class for products in list of products, favorites, shopping cart list, etc.
 */
public class Product implements Serializable
{
	private String aisle;
	private String brand;
	private String category;
	private String currentPrice;
	private String currentUnitPrice;
	private String description;
	private String id;
	private boolean inStock;
	private boolean hasDetails;
	private boolean isOnSale;
	private boolean isUpdating;
	private boolean isUpdatingSize;
	private boolean isAddingToCart;
	/**
	 * Starts true for products built with the no-argument constructor. The copy constructor and
	 * readObject overwrite it from their source.
	 */
	private boolean isLocallyUpdating = true;
	
	private String itemKey;
	private String itemType;
	private String lineTotal;
	private String name;
	private String note;
	
	/**
	 * Starts at 1 while quantity starts at 0. Both are copied and serialized separately, and
	 * nothing here keeps them in step.
	 */
	private int initialQuantity = 1;
	private int quantity;
	private String regularPrice;
	private String size;
	private String sku;
	private String nutritional;
	private String saleDateText;
	private String saleDescription1;
	private String saleDescription2;
	private String saleLimitText;
	private String saleTypes;
	private String manufacturerName;
	private String manufacturerAddress;
	private String manufacturerPhone;
	/**
	 * downloadingImage and the two displayed flags below are skipped by the copy constructor, so a
	 * copy starts with all three false.
	 */
	private boolean downloadingImage;
	private boolean hasAdditionalInformationDisplayed;
	private boolean hasNutritionalDisplayed;
	
	/**
	 * Map fields are held by reference. Setters, getters and the copy constructor all pass around
	 * the same map object, so a change made through one holder shows up in every other.
	 */
	private HashMap<String, String> imagesLinks; 
	/**
	 * writeObject does not write the images, so on a deserialized product they stay null until
	 * they are set again.
	 */
	private Drawable thumbnailImage;
	private Bitmap smallImage;
	private Bitmap largeImage;
	private HashMap<String, String> sizes;
	private HashMap<String, String> links;
	private HashMap<String, String> labels;
	
	private int cartIndex;
	
	
	/**
	 * Leaves strings and maps null and quantity and cartIndex at 0. Only isLocallyUpdating (true)
	 * and initialQuantity (1) get values, from their initializers.
	 */
	public Product()
	{
		
	}
	
	/**
	 * Copy constructor
	 * @param product
	 */
	public Product(Product product)
	{
		// Copies each field in turn. A null product throws NullPointerException at this first
		// read, before anything is assigned. Sharing the strings is harmless because Java strings
		// are immutable.
		this.aisle = product.aisle;
		this.brand = product.brand;
		this.category = product.category;
		this.currentPrice = product.currentPrice;
		this.currentUnitPrice = product.currentUnitPrice;
		this.description = product.description;
		this.id = product.id;
		this.inStock = product.inStock;
		this.hasDetails = product.hasDetails;
		this.isOnSale = product.isOnSale;
		this.isUpdating = product.isUpdating;
		this.isUpdatingSize = product.isUpdatingSize;
		this.isAddingToCart = product.isAddingToCart;
		this.isLocallyUpdating = product.isLocallyUpdating;
		
		this.itemKey = product.itemKey;
		this.itemType = product.itemType;
		this.lineTotal = product.lineTotal;
		this.name = product.name;
		this.note = product.note;
		
		this.initialQuantity = product.initialQuantity;
		this.quantity = product.quantity;
		this.regularPrice = product.regularPrice;
		this.size = product.size;
		this.sku = product.sku;
		this.nutritional = product.nutritional;
		this.saleDateText = product.saleDateText;
		this.saleDescription1 = product.saleDescription1;
		this.saleDescription2 = product.saleDescription2;
		this.saleLimitText = product.saleLimitText;
		this.saleTypes = product.saleTypes;
		this.manufacturerName = product.manufacturerName;
		this.manufacturerAddress = product.manufacturerAddress;
		this.manufacturerPhone = product.manufacturerPhone;
		
		// From here the copy points at the same maps and images as product. For example, adding an
		// entry to product.getSizes() after copying also changes the copy's sizes.
		this.imagesLinks = product.imagesLinks;
		this.thumbnailImage = product.thumbnailImage;
		this.smallImage = product.smallImage;
		this.largeImage = product.largeImage;
		this.sizes = product.sizes;
		this.links = product.links;
		this.labels = product.labels;
		
		this.cartIndex = product.cartIndex;
	}

	public String getBrand()
	{
		return brand;
	}

	public void setBrand(String brand)
	{
		this.brand = brand;
	}

	public String getCurrentPrice()
	{
		return currentPrice;
	}

	public void setCurrentPrice(String currentPrice)
	{
		this.currentPrice = currentPrice;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public boolean isInStock()
	{
		return inStock;
	}

	public void setInStock(boolean inStock)
	{
		this.inStock = inStock;
	}

	public String getItemKey()
	{
		return itemKey;
	}

	public void setItemKey(String itemKey)
	{
		this.itemKey = itemKey;
	}

	public String getItemType()
	{
		return itemType;
	}

	public void setItemType(String itemType)
	{
		this.itemType = itemType;
	}

	public String getLineTotal()
	{
		return lineTotal;
	}

	public void setLineTotal(String lineTotal)
	{
		this.lineTotal = lineTotal;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}
	
	/**
	 * Get initial quantity
	 * @return
	 */
	public int getInitialQuantity()
	{
		return initialQuantity;
	}

	/**
	 * Set initial quantity
	 */
	public void setInitialQuantity(int initialQuantity)
	{
		this.initialQuantity = initialQuantity;
	}

	public String getRegularPrice()
	{
		return regularPrice;
	}

	public void setRegularPrice(String regularPrice)
	{
		this.regularPrice = regularPrice;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}
	
	public String getCurrentUnitPrice()
	{
		return currentUnitPrice;
	}

	public void setCurrentUnitPrice(String currentUnitPrice)
	{
		this.currentUnitPrice = currentUnitPrice;
	}

	/**
	 * Returns the stored map itself, not a copy, so edits made by the caller change this product.
	 */
	public HashMap<String, String> getImagesLinks()
	{
		return imagesLinks;
	}

	public void setImagesLinks(HashMap<String, String> imagesLinks)
	{
		this.imagesLinks = imagesLinks;
	}

	public Drawable getThumbnailImage()
	{
		return thumbnailImage;
	}

	public void setThumbnailImage(Drawable thumbnailImage)
	{
		this.thumbnailImage = thumbnailImage;
	}

	public Bitmap getSmallImage()
	{
		return smallImage;
	}

	public void setSmallImage(Bitmap smallImage)
	{
		this.smallImage = smallImage;
	}

	public Bitmap getLargeImage()
	{
		return largeImage;
	}

	public void setLargeImage(Bitmap largeImage)
	{
		this.largeImage = largeImage;
	}

	public String getSku()
	{
		return sku;
	}

	public void setSku(String sku)
	{
		this.sku = sku;
	}

	public String getNutritional()
	{
		return nutritional;
	}

	public void setNutritional(String nutritional)
	{
		this.nutritional = nutritional;
	}
	
	/**
	 * Get list of related links to product
	 * @return
	 */
	public HashMap<String, String> getLinks()
	{
		return links;
	}
	
	/**
	 * Set list of related links to product
	 */
	public void setLinks(HashMap<String, String> links)
	{
		this.links = links;
	}

	/**
	 * Get list of sizes for product item
	 * @return
	 */
	public HashMap<String, String> getSizes()
	{
		// Stays null unless set. equalsWeightedProduct calls size() on it without a null check, so
		// an empty map is the way to say there are no sizes.
		return sizes;
	}
	
	/**
	 * Set list of sizes for product item
	 */
	public void setSizes(HashMap<String, String> sizes)
	{
		this.sizes = sizes;
	}

	/**
	 * @return the cartIndex
	 */
	public int getCartIndex()
	{
		return cartIndex;
	}

	/**
	 * @param cartIndex the cartIndex to set
	 */
	public void setCartIndex(int cartIndex)
	{
		this.cartIndex = cartIndex;
	}
	
	/**
	 * @return the aisle
	 */
	public String getAisle()
	{
		return aisle;
	}

	/**
	 * @param aisle the aisle to set
	 */
	public void setAisle(String aisle)
	{
		this.aisle = aisle;
	}

	/**
	 * @return the category
	 */
	public String getCategory()
	{
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category)
	{
		this.category = category;
	}

	/**
	 * @return the saleDateText
	 */
	public String getSaleDateText()
	{
		return saleDateText;
	}

	/**
	 * @param saleDateText the saleDateText to set
	 */
	public void setSaleDateText(String saleDateText)
	{
		this.saleDateText = saleDateText;
	}

	/**
	 * @return the saleDescription1
	 */
	public String getSaleDescription1()
	{
		return saleDescription1;
	}

	/**
	 * @param saleDescription1 the saleDescription1 to set
	 */
	public void setSaleDescription1(String saleDescription1)
	{
		this.saleDescription1 = saleDescription1;
	}

	/**
	 * @return the saleDescription2
	 */
	public String getSaleDescription2()
	{
		return saleDescription2;
	}

	/**
	 * @param saleDescription2 the saleDescription2 to set
	 */
	public void setSaleDescription2(String saleDescription2)
	{
		this.saleDescription2 = saleDescription2;
	}

	/**
	 * @return the saleLimitText
	 */
	public String getSaleLimitText()
	{
		return saleLimitText;
	}

	/**
	 * @param saleLimitText the saleLimitText to set
	 */
	public void setSaleLimitText(String saleLimitText)
	{
		this.saleLimitText = saleLimitText;
	}

	/**
	 * @return the saleTypes
	 */
	public String getSaleTypes()
	{
		return saleTypes;
	}

	/**
	 * @param saleTypes the saleTypes to set
	 */
	public void setSaleTypes(String saleTypes)
	{
		this.saleTypes = saleTypes;
	}

	/**
	 * @return the isOnSale
	 */
	public boolean isOnSale()
	{
		return isOnSale;
	}

	/**
	 * @param isOnSale the isOnSale to set
	 */
	public void setOnSale(boolean isOnSale)
	{
		this.isOnSale = isOnSale;
	}

	/**
	 * @return the manufacturerName
	 */
	public String getManufacturerName()
	{
		return manufacturerName;
	}

	/**
	 * @param manufacturerName the manufacturerName to set
	 */
	public void setManufacturerName(String manufacturerName)
	{
		this.manufacturerName = manufacturerName;
	}

	/**
	 * @return the manufacturerAddress
	 */
	public String getManufacturerAddress()
	{
		return manufacturerAddress;
	}

	/**
	 * @param manufacturerAddress the manufacturerAddress to set
	 */
	public void setManufacturerAddress(String manufacturerAddress)
	{
		this.manufacturerAddress = manufacturerAddress;
	}

	/**
	 * @return the manufacturerPhone
	 */
	public String getManufacturerPhone()
	{
		return manufacturerPhone;
	}

	/**
	 * @param manufacturerPhone the manufacturerPhone to set
	 */
	public void setManufacturerPhone(String manufacturerPhone)
	{
		this.manufacturerPhone = manufacturerPhone;
	}

	/**
	 * @return the labels
	 */
	public HashMap<String, String> getLabels()
	{
		return labels;
	}

	/**
	 * @param labels the labels to set
	 */
	public void setLabels(HashMap<String, String> labels)
	{
		this.labels = labels;
	}

	/**
	 * Whether this product has details
	 * @return
	 */
	public boolean hasDetails()
	{
		return hasDetails;
	}

	/**
	 * Set whether this product has details
	 */
	public void setHasDetails(boolean hasDetails)
	{
		this.hasDetails = hasDetails;
	}

	/**
	 * @return the isUpdating
	 */
	public boolean isUpdating()
	{
		return isUpdating;
	}

	/**
	 * @param isUpdating the isUpdating to set
	 */
	public void setUpdating(boolean isUpdating)
	{
		this.isUpdating = isUpdating;
	}

	/**
	 * @return the isUpdatingSize
	 */
	public boolean isUpdatingSize()
	{
		return isUpdatingSize;
	}

	/**
	 * @param isUpdatingSize the isUpdatingSize to set
	 */
	public void setUpdatingSize(boolean isUpdatingSize)
	{
		this.isUpdatingSize = isUpdatingSize;
	}

	/**
	 * @return the isAddingToCart
	 */
	public boolean isAddingToCart()
	{
		return isAddingToCart;
	}

	/**
	 * @param isAddingToCart the isAddingToCart to set
	 */
	public void setAddingToCart(boolean isAddingToCart)
	{
		this.isAddingToCart = isAddingToCart;
	}

	/**
	 * @return the isLocallyUpdating
	 */
	public boolean isLocallyUpdating()
	{
		return isLocallyUpdating;
	}

	/**
	 * @param isLocallyUpdating the isLocallyUpdating to set
	 */
	public void setLocallyUpdating(boolean isLocallyUpdating)
	{
		this.isLocallyUpdating = isLocallyUpdating;
	}

	/**
	 * Whether downloading image for this item
	 * @return
	 */
	public boolean isDownloadingImage()
	{
		return downloadingImage;
	}

	/**
	 * Whether downloading image for this item
	 */
	public void setDownloadingImage(boolean downloadingImage)
	{
		this.downloadingImage = downloadingImage;
	}

	/**
	 * Whether Additional Information section is displayed or not for this item
	 * @return
	 */
	public boolean isAdditionalInformationDisplayed()
	{
		return hasAdditionalInformationDisplayed;
	}

	/**
	 * Set whether Additional Information section is displayed or not for this item
	 */
	public void setAdditionalInformationDisplayed(boolean hasAdditionalInformationDisplayed)
	{
		this.hasAdditionalInformationDisplayed = hasAdditionalInformationDisplayed;
	}

	/**
	 * Whether Nutritional Information section is displayed or not for this item
	 * @return
	 */
	public boolean isNutritionalDisplayed()
	{
		return hasNutritionalDisplayed;
	}

	/**
	 * Set whether Nutritional Information section is displayed or not for this item
	 */
	public void setNutritionalDisplayed(boolean hasNutritionalDisplayed)
	{
		this.hasNutritionalDisplayed = hasNutritionalDisplayed;
	}

	// Drawables and bitmaps are not serialized
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Writes the fields in a fixed order that readObject must read back exactly. Inserting,
		// removing or reordering an entry on one side only makes readObject put values into the
		// wrong fields or fail with ClassCastException or a stream error. New fields belong at the
		// end of both methods.
		out.writeObject(brand);
		out.writeObject(currentPrice);
		out.writeObject(description);
		out.writeObject(id);
		// inStock goes out as a primitive boolean, so readObject must read it with readBoolean at
		// the same position.
		out.writeBoolean(inStock);
		out.writeObject(itemKey);
		out.writeObject(itemType);
		out.writeObject(lineTotal);
		out.writeObject(name);
		out.writeObject(note);
			
		// Primitive ints, read back with readInt in the same positions.
		out.writeInt(initialQuantity);
		out.writeInt(quantity);
		out.writeObject(regularPrice);
		out.writeObject(size);
		out.writeObject(currentUnitPrice);
		out.writeObject(sku);
		out.writeObject(nutritional);
			
		// Each map is written as one whole object, so every key and value must be serializable. A
		// null map is written as null and read back as null.
		out.writeObject(imagesLinks);
		out.writeObject(sizes);
		out.writeObject(links);
		out.writeInt(cartIndex);
			
		out.writeObject(aisle);
		out.writeObject(category);
		out.writeObject(saleDateText);
		out.writeObject(saleDescription1);
		out.writeObject(saleDescription2);
		out.writeObject(saleLimitText);
		out.writeObject(saleTypes);
		// From here on, each boolean is autoboxed and written as a Boolean object. readObject
		// therefore reads these with readObject and a Boolean cast, not readBoolean.
		out.writeObject(isOnSale);
		out.writeObject(manufacturerName);
		out.writeObject(manufacturerAddress);
		out.writeObject(manufacturerPhone);
		out.writeObject(labels);
		out.writeObject(hasDetails);
		out.writeObject(isUpdating);
		out.writeObject(isUpdatingSize);
		out.writeObject(isAddingToCart);
		// Last entry in the stream. A field appended after it needs a matching read after the last
		// line of readObject.
		out.writeObject(isLocallyUpdating);
	}

	/**
	 * Rebuilds a product from the stream written by writeObject. Field initializers do not run
	 * during deserialization, so fields missing from the stream keep Java defaults: the Drawable,
	 * both Bitmaps, downloadingImage and the two section flags come back null or false.
	 * isLocallyUpdating and initialQuantity, the two fields with initializers, are both read from
	 * the stream.
	 */
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		this.brand = (String) in.readObject();
		this.currentPrice = (String) in.readObject();
		this.description = (String) in.readObject();
		this.id = (String) in.readObject();
		this.inStock = in.readBoolean();
		this.itemKey = (String) in.readObject();
		this.itemType = (String) in.readObject();
		this.lineTotal = (String) in.readObject();
		this.name = (String) in.readObject();
		this.note = (String) in.readObject();
			
		this.initialQuantity = in.readInt();
		this.quantity = in.readInt();
		this.regularPrice = (String) in.readObject();
		this.size = (String) in.readObject();
		this.currentUnitPrice = (String) in.readObject();
		this.sku = (String) in.readObject();
		this.nutritional = (String) in.readObject();
			
		// These casts are unchecked because of generic erasure. A map with other key or value
		// types passes here and only fails later, when an entry is used as a String.
		this.imagesLinks = (HashMap<String, String>) in.readObject();
		this.sizes = (HashMap<String, String>) in.readObject();
		this.links = (HashMap<String, String>) in.readObject();
		this.cartIndex = in.readInt();
		
		this.aisle = (String) in.readObject();
		this.category = (String) in.readObject();
		this.saleDateText = (String) in.readObject();
		this.saleDescription1 = (String) in.readObject();
		this.saleDescription2 = (String) in.readObject();
		this.saleLimitText = (String) in.readObject();
		this.saleTypes = (String) in.readObject();
		// The cast throws ClassCastException if this position holds another type, which is what
		// happens when the write and read orders drift apart. The Boolean is then unboxed on
		// assignment.
		this.isOnSale = (Boolean) in.readObject();
		this.manufacturerName = (String) in.readObject();
		this.manufacturerAddress = (String) in.readObject();
		this.manufacturerPhone = (String) in.readObject();
		this.labels = (HashMap<String, String>) in.readObject();
		this.hasDetails = (Boolean) in.readObject();
		this.isUpdating = (Boolean) in.readObject();
		this.isUpdatingSize = (Boolean) in.readObject();
		this.isAddingToCart = (Boolean) in.readObject();
		this.isLocallyUpdating = (Boolean) in.readObject();
	}
	
	/**
	 * Equality rests only on itemKey. Two products with different prices, quantities or notes but
	 * the same key are equal, so List.contains, indexOf and remove over products match by key.
	 * Both itemKeys must be non-null, because compareTo on a null receiver or with a null argument
	 * throws NullPointerException.
	 */
	@Override
	public boolean equals(Object compareObj)
	{
		// Starts true, so the self check and a matching key both return true. Only a null
		// argument, a non-Product or a different key clears it.
		boolean equal = true;
		
		if (this == compareObj)
		{
			equal = true;
		}
		
		else if (compareObj == null)
		{
			equal = false;
		}
		
		else if (!(compareObj instanceof Product))
		{
			equal = false;
		}
		
		else
		{
			Product p = (Product)compareObj;
			
			// A compareTo result of 0 is the same test as String.equals here and is
			// case-sensitive. For example, "K1" against "K1" keeps equal true, while "K1" against
			// "k1" sets it false.
			if (this.itemKey.compareTo(p.getItemKey()) != 0)
			{
				equal = false;
			}
		}
		
		return equal;
	}
	
	/**
	 * Hash rests on itemKey alone, matching equals.
	 */
	@Override
	public int hashCode()
	{
		return itemKey == null ? 0 : itemKey.hashCode();
	}
	
	/**
	 * this method requires Product objects sizes not be null
	 * @param compareObj
	 * @return
	 */
	public boolean equalsWeightedProduct(Object compareObj)
	{
		boolean equal = true;
		
		if (this == compareObj)
		{
			equal = true;
		}
		
		else if (compareObj == null)
		{
			equal = false;
		}
		
		else if (!(compareObj instanceof Product))
		{
			equal = false;
		}
		
		else
		{
			Product p = (Product)compareObj;
			
			// With an empty sizes map, the test falls back to the same itemKey comparison as
			// equals.
			if (this.sizes.size() == 0)
			{
				if (this.itemKey.compareTo(p.getItemKey()) != 0)
				{
					equal = false;
				}
			}
			
			else
			{
				// When sizes has entries, this product's own itemKey is ignored. It matches when
				// any value in sizes equals the other product's itemKey. For example, sizes
				// {"s1"→"K1", "s2"→"K2"} gives true against a product keyed "K2" and false against
				// "K3". The map keys are never examined. The test is not symmetric, since the
				// other product's sizes are never consulted.
				boolean match = false;
				for (String itemKey : this.sizes.values())
				{
					// The loop variable hides the itemKey field, so here itemKey is a size value.
					// It and p's itemKey must be non-null, or compareTo throws
					// NullPointerException.
					if (itemKey.compareTo(p.getItemKey()) == 0)
					{
						match = true;
						// Stops at the first hit, since one match is enough.
						break;
					}
				}
				
				if (!match)
				{
					equal = false;
				}
			}
		}
		
		return equal;
	}
}
